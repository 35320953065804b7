/*
 * Keeps the drawing's elements in one list and converts them to and from a line-based text form.
 * The String constructor reads tag lines such as [LINE] or [ARC], each followed by a fixed number
 * of value lines, and builds one Element per record. saveOutput writes the list back between
 * [START ELEMENTS] and [END ELEMENTS] markers, leaving out erased elements and those on listed
 * layers. The other methods pass straight through to the public list.
 */
package net.mitatia.andcad;

import java.util.ArrayList;

public class ElementSet {
	
	public ArrayList<Element> elements;
	
	//=================
	//== INITIALIZE ===
	//=================
	public ElementSet() {
		elements = new ArrayList<Element>();
	}
	
	//================
	//== ARRAYSTRING ==
	//================
	public ElementSet(String arrayString) {
		elements = new ArrayList<Element>();
		 
		//Divide the string into a string array
		String arrayStrings[] = arrayString.split("\n");
		// Index of the current line; each branch moves it past the whole record it read, so it
		// lands on the next tag line or on a line to skip.
		int counter = 0;
		
		// A do-while runs the body once even for an empty string, which split turns into a
		// one-element array, so the first test still reads a valid index.
		do {
			//==============
			//=== LINE =====
			//==============
			if (arrayStrings[counter].compareToIgnoreCase("[LINE]") == 0) {
				// A shape record is the tag plus five lines: an integer read by Integer.decode, so
				// a 0x prefix is accepted, and four floats. A record cut short throws
				// ArrayIndexOutOfBoundsException and a bad number throws NumberFormatException.
				elements.add(new Element(Element.LINE,
						Integer.decode(arrayStrings[counter + 1]).intValue(),
						Float.parseFloat(arrayStrings[counter + 2]),
						Float.parseFloat(arrayStrings[counter + 3]),
						Float.parseFloat(arrayStrings[counter + 4]),
						Float.parseFloat(arrayStrings[counter + 5])));
				counter += 6;
			} else
			//=================
			//=== RECTANGLE ===
			//=================
			if (arrayStrings[counter].compareToIgnoreCase("[RECTANGLE]") == 0) {
				elements.add(new Element(Element.RECTANGLE,
						Integer.decode(arrayStrings[counter + 1]).intValue(),
						Float.parseFloat(arrayStrings[counter + 2]),
						Float.parseFloat(arrayStrings[counter + 3]),
						Float.parseFloat(arrayStrings[counter + 4]),
						Float.parseFloat(arrayStrings[counter + 5])));
				counter += 6;
			} else
			//================
			//=== CIRCLE =====
			//================
			if (arrayStrings[counter].compareToIgnoreCase("[CIRCLE]") == 0) {
				elements.add(new Element(Element.CIRCLE,
						Integer.decode(arrayStrings[counter + 1]).intValue(),
						Float.parseFloat(arrayStrings[counter + 2]),
						Float.parseFloat(arrayStrings[counter + 3]),
						Float.parseFloat(arrayStrings[counter + 4]),
						Float.parseFloat(arrayStrings[counter + 5])));
				counter += 6;
			} else
			//=================
			//=== ELLIPSE ====
			//=================
			if (arrayStrings[counter].compareToIgnoreCase("[ELLIPSE]") == 0) {
				elements.add(new Element(Element.ELLIPSE,
						Integer.decode(arrayStrings[counter + 1]).intValue(),
						Float.parseFloat(arrayStrings[counter + 2]),
						Float.parseFloat(arrayStrings[counter + 3]),
						Float.parseFloat(arrayStrings[counter + 4]),
						Float.parseFloat(arrayStrings[counter + 5])));
				counter += 6;
			} else
			//=================
			//==== TEXT ======
			//=================
			if (arrayStrings[counter].compareToIgnoreCase("[ANDTEXT]") == 0) {
				// Text records keep their fourth value line as a raw string instead of a float.
				elements.add(new Element(Element.ANDTEXT,
						Integer.decode(arrayStrings[counter + 1]).intValue(),
						Float.parseFloat(arrayStrings[counter + 2]),
						Float.parseFloat(arrayStrings[counter + 3]),
						arrayStrings[counter + 4],
						Float.parseFloat(arrayStrings[counter + 5])));
				counter += 6;
			} else
			//================
			//==== NOTES =====
			//================
			if (arrayStrings[counter].compareToIgnoreCase("[NOTES]") == 0) {
				// Notes records are one line shorter: tag, integer, two floats and a string, with
				// the last argument fixed at 0f.
				elements.add(new Element(Element.NOTES,
						Integer.decode(arrayStrings[counter + 1]).intValue(),
						Float.parseFloat(arrayStrings[counter + 2]),
						Float.parseFloat(arrayStrings[counter + 3]),
						arrayStrings[counter + 4],0f));
				counter += 5;
			} else
			//================
			//==== ARC =======
			//================
			if (arrayStrings[counter].compareToIgnoreCase("[ARC]") == 0) {
				// Arc records carry eight floats after the integer, ten lines in all.
				elements.add(new Element(Element.ARC,
						Integer.decode(arrayStrings[counter + 1]).intValue(),
						Float.parseFloat(arrayStrings[counter + 2]),
						Float.parseFloat(arrayStrings[counter + 3]),
						Float.parseFloat(arrayStrings[counter + 4]),
						Float.parseFloat(arrayStrings[counter + 5]),
						Float.parseFloat(arrayStrings[counter + 6]),
						Float.parseFloat(arrayStrings[counter + 7]),
						Float.parseFloat(arrayStrings[counter + 8]),
						Float.parseFloat(arrayStrings[counter + 9])));
				counter += 10;
			} else {
				// A line that is not a known tag, matched case-insensitively, is passed over one
				// line at a time.
				counter++;
			}
			
		} while (counter < arrayStrings.length);
	}
	
	//==========================
	//=== PRIMITIVES OUTPUT ===
	//==========================
	public String saveOutput(int[] layerNums) {
		String output = "[START ELEMENTS]\n";
		
		int size = elements.size();
		Element e;
		
		int numLayers = layerNums.length;
		int shiftDown;
		
		for (int i=0;i<size;i++) {
			e = elements.get(i);
			shiftDown = 0;
			
			//Skip elements on erased layers and count how far the layer index shifts down
			if (numLayers > 0) {
				// layerNums lists layer indices being removed. shiftDown counts how many of them
				// lie below the element's layer, and a match sets -1 so the element is dropped.
				// With layerNums {1,3}, an element on layer 4 gets shiftDown 2 and one on layer 3
				// is left out.
				for (int j=0;j<numLayers;j++) {
					if (layerNums[j] < e.layerIndex) {shiftDown++;} else
					if (layerNums[j] == e.layerIndex) {shiftDown = -1;break;}
				}
			}
			// An empty layerNums leaves shiftDown at 0, so only the erased flag decides.
			if (shiftDown > -1 && e.isErased == false) {
				output += e.saveOutput(shiftDown);
			}
		}
		output += "[END ELEMENTS]\n";
		
		return output;
	}
	
	//===========
	//== CLEAR ==
	//===========
	public void clear() {
		elements.clear();
	}
	
	//=========
	//== GET ==
	//=========
	public Element get(int index) {
		return elements.get(index);
	}
	
	//=========
	//== SIZE =
	//=========
	public int size() {
		return elements.size();
	}
	
	//================
	//== ADD ELEMENT =
	//================
	public void add(Element e) {
		elements.add(e);
	}
}
