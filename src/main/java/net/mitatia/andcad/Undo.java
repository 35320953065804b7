package net.mitatia.andcad;

import java.util.ArrayList;

/**
 * Undo class that manages the undo/redo actions during a drawing session.
 * Internally an ArrayList is used to store the items in an item stack,
 * which is then processed serially. The actual stack isn't operated on
 * as a FILO stack, rather two member index variables are used to point
 * to the current item and the maximum number of allowed redo items. 
 * 
 */
public class Undo {
	private ArrayList<UndoItem> items = new ArrayList<UndoItem>();
	private int index = -1;
	private int redoMax = -1;
	
	/**
	 * Keep track of the number of consecutive undo or redo
	 * requests that found no item to return.
	 */
	public int blankUndoCount = 0;
	
	/* Undo item definitions */
	public static final int ADD = 0;
	public static final int MODIFY = 1;
	public static final int MOVE = 2;
	public static final int DELETE = 3;
	public static final int LAYERMODE = 4;
	public static final int PANZOOM = 5;
	public static final int LAYERPAINTER = 6;
	public static final int LAYERDELETE = 7;
	public static final int TEXTEDIT = 8;
	public static final int CAMERAIMAGE = 9;
	
	/**
	 * Returns <b>true</b> if there are undo steps in the stack, otherwise <b>false</b>.
	 */
	public boolean hasChanges(){
		return (index > -1);
	}
	
	/**
	 * Adds an item to the undo stack.
	 * 
	 * @param action - integer that specifies the action of the undo (ADD, MODIFY, 
	 * DELETE, etc...)
	 * @param elementId - integer ID of the newly added element
	 * @param extra - array of misc. items. Format is passed in as defined per undo step.
	 */
	public void addUndo(int action, int elementId, float[] extra){
		// When the pointer is at the top of the list, a new item is appended. Otherwise the slot
		// just above the pointer, which was left behind by earlier undos, is overwritten in place.
		if(index == items.size() - 1){
			items.add(new UndoItem(action, elementId, extra));
		} else {
			UndoItem u = items.get(index + 1);
			u.action = action;
			u.elementId = elementId;
			// Only the fields used by this action are rewritten on a reused slot. Which entries of
			// extra are read depends on the action: MODIFY uses three, MOVE two, PANZOOM three and
			// LAYERPAINTER one.
			if(action == Undo.MODIFY){
				u.xOffset = extra[0];
				u.yOffset = extra[1];
				u.coordIndex = (int)extra[2];
			} else if(action == Undo.MOVE){
				u.xOffset = extra[0];
				u.yOffset = extra[1];
			} else if(action == Undo.PANZOOM){
				u.xOffset = extra[0];
				u.yOffset = extra[1];
				u.zoomFactor = extra[2];
			} else if(action == Undo.LAYERPAINTER){
				u.coordIndex = (int)extra[0];
			}
		}
		index++;
		// Capping redo at the new item discards the redo history. For example, after three adds
		// the index is 2; two undos bring it to 0; a new add overwrites slot 1 and sets redoMax to
		// 1, so slot 2 can no longer be redone.
		redoMax = index;
		blankUndoCount = 0;
	}
	
	/**
	 * Adds an item to the undo stack.
	 * 
	 * @param action - integer that specifies the action of the undo (ADD, MODIFY, 
	 * DELETE, etc...)
	 * @param elementId - integer ID of the newly added element
	 * @param txt - the text string to store
	 * @param height - the text height to store
	 */
	public void addUndo(int action, int elementId, String txt, float height){
		if(index == items.size() - 1){
			items.add(new UndoItem(action, elementId, txt, height));
		} else {
			UndoItem u = items.get(index + 1);
			u.action = action;
			u.elementId = elementId;
			u.txtHeight = height;
			u.txtString = txt;
		}
		index++;
		redoMax = index;
		blankUndoCount = 0;
	}
	
	/**
	 * Gets the current Undo step, and decrements the pointer index.
	 */
	public UndoItem getUndo(){
		UndoItem ret = null;
		if(index > -1){
			// The index moves down before the read, so the item returned is the one that was
			// current before this call.
			index--;
			blankUndoCount = 0;
			ret = items.get(index + 1);
		} else {
			// Repeated calls with nothing to undo or redo keep counting up. Any successful step or
			// new add resets the count to 0.
			blankUndoCount++;
		}
		return ret;
	}
	
	/**
	 * Gets the current Redo step, and increments the pointer index.
	 */
	public UndoItem getRedo(){
		UndoItem ret = null;
		// Redo is bounded both by the list length and by redoMax, so slots left over from before
		// the last add are skipped.
		if(index < items.size() - 1 && index < redoMax){
			index++;
			blankUndoCount = 0;
			ret = items.get(index);
		} else {
			blankUndoCount++;
		}
		return ret;
	}
	
	/**
	 * Inner class that represents the structure
	 * of a single undo entry. Also functions as
	 * a "container" class.
	 * 
	 */
	public class UndoItem {
		public int action;
		public int elementId;
		public float xOffset;
		public float yOffset;
		public float zoomFactor;
		public int coordIndex;
		public float txtHeight;
		public String txtString;
		
		/**
		 * New UndoItem constructor that
		 * handles data sent in as an array of floats.
		 */
		public UndoItem(int act, int id, float[] extra){
			action = act;
			elementId = id;
			
			// The meaning of extra depends on the action, using the same layouts as addUndo. Other
			// actions ignore the array.
			if(action == MODIFY){
				xOffset = extra[0];
				yOffset = extra[1];
				coordIndex = (int)extra[2];
			} else if(action == MOVE){
				xOffset = extra[0];
				yOffset = extra[1];
			} else if(action == PANZOOM){
				xOffset = extra[0];
				yOffset = extra[1];
				zoomFactor = extra[2];
			} else if(action == Undo.LAYERPAINTER){
				coordIndex = (int)extra[0];
			}
		}
		
		/**
		 * New UndoItem constructor that
		 * handles undo operations for text entities.
		 * 
		 * @param act - integer specifying the undo operation to perform.
		 * @param id - The ID of the entity the data belongs to
		 * @param txt - The string of text to save
		 * @param height - The text height to save
		 */
		public UndoItem(int act, int id, String txt, float height){
			action = act;
			elementId = id;
			txtString = txt;
			txtHeight = height;
		}
	}
	
	
}
