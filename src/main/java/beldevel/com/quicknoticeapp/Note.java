/*
 * A serializable, ordered list of DrawingObject items with rectangle queries that defer to each
 * item's own isInBounds or isPartialInBounds test. The get methods return new DrawingObject
 * instances built from the matches, while the remove methods delete matches from the list itself.
 * Serializing a Note requires DrawingObject to be serializable too.
 */
package beldevel.com.quicknoticeapp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Note implements Serializable {

    private List<DrawingObject> noteObject = new ArrayList<DrawingObject>();

    public int size(){
        return noteObject.size();
    }

    public DrawingObject get(int index){
        return noteObject.get(index);
    }

    public void add(DrawingObject object){
        noteObject.add(object);
    }

    public void remove(int index){
        noteObject.remove(index);
    }

    /**
     * True only if every item lies inside the rectangle; an empty note returns true.
     */
    public boolean isInBounds(float x1, float y1, float x2, float y2){
        for(DrawingObject object: noteObject){
            if(!object.isInBounds(x1,y1,x2, y2)){
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as one item overlaps the rectangle; an empty note returns false.
     */
    public boolean isPartialInBounds(float x1, float y1, float x2, float y2){
        for(DrawingObject object: noteObject){
            if(object.isPartialInBounds(x1,y1,x2, y2)){
                return true;
            }
        }
        return false;
    }

    public List<DrawingObject> getAllInBounds(float x1, float y1, float x2, float y2){
        List<DrawingObject> newList = new ArrayList<DrawingObject>();
        for(int i = 0; i < noteObject.size(); i++){
            DrawingObject object = noteObject.get(i);
            if(object.isInBounds(x1,y1,x2, y2)){
                newList.add(new DrawingObject(object));
            }
        }
        return newList;
    }

    public List<DrawingObject> getAllPartialInBounds(float x1, float y1, float x2, float y2){
        List<DrawingObject> newList = new ArrayList<DrawingObject>();
        for(int i = 0; i < noteObject.size(); i++){
            DrawingObject object = noteObject.get(i);
            if(object.isPartialInBounds(x1,y1,x2, y2)){
                newList.add(new DrawingObject(object));
            }
        }
        return newList;
    }

    public void removeAllInBounds(float x1, float y1, float x2, float y2){
        // Walks backwards so a removal never shifts an index still to be visited. Going forward
        // with matches at 1 and 2, removing 1 would slide the other item to 1 while i moved on to
        // 2.
        for(int i = noteObject.size()-1; i >= 0; i--){
            if(noteObject.get(i).isInBounds(x1,y1,x2, y2)){
                remove(i);
            }
        }
    }

    public void removeAllPartialInBounds(float x1, float y1, float x2, float y2){
        // Uses the same backward walk as removeAllInBounds, but removes any item that merely
        // overlaps the rectangle.
        for(int i = noteObject.size()-1; i >= 0; i--){
            if(noteObject.get(i).isPartialInBounds(x1,y1,x2, y2)){
                remove(i);
            }
        }
    }

}
