/*
 * Numeric helpers for curve smoothing that share no state: poly_interpolate fits a polynomial
 * through a block of samples by solving a linear system with lin_solve and evaluates it at x.
 * cosineInterpolate blends two values along an eased curve. bspline turns a polyline into a denser
 * sequence of MyPointF samples.
 */
package beldevel.com.quicknoticeapp;

import java.util.ArrayList;
import java.util.List;

public class MySpline{
    /**
     * Solves an n-by-(n+1) augmented system whose last column is the right-hand side, using
     * forward elimination with partial pivoting and then back substitution; the caller's array is
     * overwritten.
     */
    private static double[] lin_solve(double[][] x){
        double[] solution = new double[x.length];
        int[] solution_order = new int[x.length];

        for(int i=0; i<solution_order.length; i++){
            solution_order[i] = i;
        }

        for(int r=0; r<x.length;r++){
            // For column r, pick the row at or below r with the largest absolute entry so the
            // divisor used in elimination is as large as possible.
            int h = r;
            for(int i=r+1; i<x.length;i++){
                if(Math.abs(x[h][r]) < Math.abs(x[i][r])){
                    h = i;
                }
            }

            if(h!=r){
                int temp1 = solution_order[r];
                solution_order[r] = solution_order[h];
                solution_order[h] = temp1;
                for(int j=0; j<x[0].length; j++){
                    double temp2 = x[r][j];
                    x[r][j] = x[h][j];
                    x[h][j] = temp2;
                }
            }

            // A pivot still below 1e-15 means the system has no usable unique solution, and the
            // RuntimeException reaches poly_interpolate's caller.
            if(Math.abs(x[r][r]) < 0.000000000000001){
                // singularity
                throw new RuntimeException("Singularity detected");
            }

            for(int i=r+1; i<x.length;i++){
                double d = x[i][r] / x[r][r];
                for(int j=r; j<x[0].length; j++){
                    x[i][j] = x[i][j] - x[r][j]*d;
                }
            }
        }

        // Back substitution from the last row: solution[i] = (x[i][n] - sum of x[i][j]*solution[j]
        // for j>i) / x[i][i].
        for(int i=x.length-1; i>=0; i--){
            solution[i] = x[i][x.length];
            for(int j=i+1; j<x.length; j++){
                solution[i] -= solution[j]*x[i][j];
            }
            solution[i] /= x[i][i];
        }

        double[] final_solution = new double[solution.length];
        for(int i=0; i<solution_order.length; i++){
            final_solution[solution_order[i]] = solution[i];
        }

        return solution;
    }

    /**
     * Fits a polynomial of degree extrapolate_dist through extrapolate_dist+1 consecutive samples
     * and evaluates it at x. sx should ascend and must hold at least extrapolate_dist+1 values,
     * and extrapolate_dist must be nonzero or the modulo below throws.
     */
    public static double poly_interpolate(double[] sx, double[] sy, double x, int extrapolate_dist){
        int start_ind = 0;

        // Steps block starts by extrapolate_dist and moves start_ind on while the block's far end
        // lies left of x. For example, with 7 samples and degree 2 the bound is 7-(0+2+1)=4, so k
        // takes 0 then 2 and start_ind ends at 0, 2 or 4, always leaving room for three nodes.
        for(int k = 0; k<sx.length-(((sx.length-1)%extrapolate_dist) + extrapolate_dist + 1); k+=extrapolate_dist){
            if(sx[k+extrapolate_dist]<x){
                start_ind=k+extrapolate_dist;
            }
            else{
                break;
            }
        }

        // create matrix for polynomial fitting
        int node_cnt = extrapolate_dist+1;
        double[][] data_points = new double[node_cnt][node_cnt+1];
        double[] param_list;

        // Row i reads sx^d, ..., sx, 1, sy for node i, so the solved parameters run from the
        // highest power down, matching the evaluation loop below.
        for(int i=0;i<node_cnt; i++){
            for(int j=0; j<extrapolate_dist; j++){
                data_points[i][j]=Math.pow(sx[i+start_ind],extrapolate_dist-j);
            }

            data_points[i][extrapolate_dist]=1;
            data_points[i][extrapolate_dist+1]=sy[i+start_ind];

        }

        param_list = lin_solve(data_points);
        double answer = 0;
        for(int i=0; i<param_list.length; i++){
            answer+=param_list[i]*Math.pow(x,extrapolate_dist-i);
        }

        return answer;
    }

    /**
     * pos 0 gives x1, pos 1 gives x2 and pos 0.5 gives their midpoint; the cosine weight eases in
     * and out instead of changing linearly.
     */
    public static double cosineInterpolate(double x1, double x2, double pos){
        double fc = (1-Math.cos(pos*Math.PI))*0.5;
        return (x1*(1-fc))+(x2*fc);
    }

    /**
     * Samples each window of four consecutive points at t = 0, 1/3, 2/3 and 1, between the first
     * and last input points. Fewer than four inputs yield only those endpoints, and n >= 4 inputs
     * yield 2 + 4*(n-3) points.
     */
    public static MyPointF[] bspline(MyPointF[] input_points) {
        List<MyPointF> output_line = new ArrayList<MyPointF>();

        if(input_points.length > 0){
            output_line.add(input_points[0]);
        }
        for(int i = 1; i < input_points.length-2; i+=1){
            float p1_x = input_points[i - 1].x;
            float p2_x = input_points[i].x;
            float p3_x = input_points[i+1].x;
            float p4_x = input_points[i+2].x;

            float p1_y = input_points[i - 1].y;
            float p2_y = input_points[i].y;
            float p3_y = input_points[i + 1].y;
            float p4_y = input_points[i + 2].y;

            // These are uniform cubic B-spline coefficients: t=0 gives (p1+4p2+p3)/6 and t=1 gives
            // (p2+4p3+p4)/6. The t=1 value equals the next window's t=0 value, so that position
            // occurs twice in the output.
            float a_x = (-p1_x + 3*(p2_x - p3_x) + p4_x) / 6;
            float a_y = (-p1_y + 3*(p2_y - p3_y) + p4_y) / 6;

            float b_x = (p1_x - 2*p2_x + p3_x) / 2;
            float b_y = (p1_y - 2*p2_y + p3_y) / 2;

            float c_x = (p3_x - p1_x) / 2;
            float c_y = (p3_y - p1_y) / 2;

            float d_x = (p1_x + 4*p2_x + p3_x) / 6;
            float d_y = (p1_y + 4*p2_y + p3_y) / 6;

            for(int j = 0; j <= 3; j += 1){
                float t = j / 3.0f;
                output_line.add(new MyPointF((((a_x*t + b_x) * t + c_x) * t) + d_x, (((a_y*t + b_y) * t + c_y) * t) + d_y));
            }
        }
        if(input_points.length > 1){
            output_line.add(input_points[input_points.length-1]);
        }

        MyPointF[] points = new MyPointF[output_line.size()];
        for(int i = 0; i < output_line.size(); i++){
            points[i] = output_line.get(i);
        }

        return points;
    }
}
