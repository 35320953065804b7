/*
 * Holds a drawing's ordered list of named layers and the index of the current layer. Each layer
 * has a color index, a line width, a line type, a visibility flag and an erased mark, and color(),
 * lineWidth() and lineType() read the current layer's values. Names are unique ignoring case,
 * because addLayer and the rename methods all check through layerExists first. saveOutput writes
 * the set as a line-based text block that the String constructor parses back, dropping erased
 * layers and shifting the current index to match. cacheLayers and clearCache mirror the set into
 * the "DRAWING_SETTINGS" shared preferences under per-index keys.
 */
package net.mitatia.andcad;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class LayerSet {

	/**
	 * Index into layers of the layer whose attributes new drawing uses; nothing here checks it
	 * against count(), so it must stay below count() before color(), lineWidth() or lineType() are
	 * called.
	 */
	public int currentLayer;
	/**
	 * When true, saveOutput writes only the "[SIMPLE LAYERS]" marker instead of one block per
	 * layer.
	 */
	public boolean isSimple;
	
	private ArrayList<Layer> layers = new ArrayList<Layer>();
	
	public LayerSet()
	{
		//first start up, fill with defaults
		addLayer("0", Paints.WHITE, 1.0f, true, Paints.CONTINUOUS);
		currentLayer = 0;
	}
	
	/**
	 * Parses text in the form saveOutput writes, one token per line; lines matching no marker,
	 * such as "[START LAYERS]" and "[END LAYERS]", are passed over. The do-while reads lines[0]
	 * before testing the length, which is safe because split always returns at least one element,
	 * even for empty input.
	 */
	public LayerSet(String layerdef)
	{
		String[] lines = layerdef.split("\n");
		int i = 0;
		do
		{
			// A block holds name, color, line type, width and visibility on the five following
			// lines, the order saveOutput writes them; Integer.decode accepts decimal or
			// 0x-prefixed values.
			if (lines[i].compareToIgnoreCase("[LAYER]") == 0)
			{
				//get next five lines as a block, starting with name
				//and ending with visibility
				
				addLayer(lines[i + 1], Integer.decode(lines[i + 2]), Float.parseFloat(lines[i + 4]),
						Boolean.parseBoolean(lines[i + 5]), Integer.decode(lines[i + 3]));
				i += 5;
			}
			else if (lines[i].compareToIgnoreCase("[SIMPLE LAYERS]") == 0)
			{
				// saveOutput writes this marker in place of the layers of a simple drawing, which
				// gets layer "0" and the fixed color set back, as a new simple drawing has them.
				addLayer("0", Paints.WHITE, 1.0f, true, Paints.CONTINUOUS);
				// setupSimple appends its fifteen color layers after "0", so they take indices 1
				// to 15 in the order of the addLayer calls there.
				setupSimple();
				isSimple = true;
			}
			else if (lines[i].compareToIgnoreCase("[CURRENT LAYER]") == 0)
			{
				//get next line to find current layer
				currentLayer = Integer.decode(lines[i + 1]);
				// Skips the index line so it is not examined as a marker; saveOutput already
				// adjusted the value for dropped erased layers, so it indexes the parsed list
				// directly.
				i += 1;
			}
		}while(++i < lines.length);
	}

	public void setupCustom()
	{
	}
	
	/**
	 * Adds a continuous, width 1.0, visible layer for each of fifteen palette colors; DARK_GRAY
	 * and LIGHT_GRAY get none. A name already present is skipped by addLayer rather than replaced.
	 */
	public void setupSimple()
	{
		//one layer per color
		addLayer("白色", Paints.WHITE, 1.0f, true, Paints.CONTINUOUS);
		addLayer("灰色", Paints.GRAY, 1.0f, true, Paints.CONTINUOUS);
		addLayer("黑色", Paints.BLACK, 1.0f, true, Paints.CONTINUOUS);
		addLayer("红色", Paints.RED, 1.0f, true, Paints.CONTINUOUS);
		addLayer("橙色", Paints.ORANGE, 1.0f, true, Paints.CONTINUOUS);
		addLayer("褐色", Paints.TAN, 1.0f, true, Paints.CONTINUOUS);
		addLayer("黄色", Paints.YELLOW, 1.0f, true, Paints.CONTINUOUS);
		addLayer("亮绿", Paints.BRIGHT_GREEN, 1.0f, true, Paints.CONTINUOUS);
		addLayer("绿色", Paints.GREEN, 1.0f, true, Paints.CONTINUOUS);
		addLayer("青色", Paints.CYAN, 1.0f, true, Paints.CONTINUOUS);
		addLayer("蓝绿", Paints.TEAL, 1.0f, true, Paints.CONTINUOUS);
		addLayer("蓝色", Paints.BLUE, 1.0f, true, Paints.CONTINUOUS);
		addLayer("深蓝", Paints.DARK_BLUE, 1.0f, true, Paints.CONTINUOUS);
		addLayer("紫色", Paints.PURPLE, 1.0f, true, Paints.CONTINUOUS);
		addLayer("品红", Paints.MAGENTA, 1.0f, true, Paints.CONTINUOUS);
	}
	
	/**
	 * Returns false and leaves the set unchanged when the name already exists, compared ignoring
	 * case; new layers start not erased.
	 */
	public boolean addLayer(String name, int color, float width,
			boolean vis, int type)
	{
		if (layerExists(name) > -1) return false;
		
		layers.add(new Layer(name, color, width, vis, type));
		return true;
	}
	
	public int getErasedCount()
	{
		//returns number of erased layers
		int count = layers.size();
		int eras = 0;
		
		for (int i = 0; i < count; i++)
		{
			if (layers.get(i).isErased) eras++;
		}
		
		return eras;
	}
	
	/**
	 * Builds the text block the String constructor reads. Erased layers are left out; when
	 * isTemplate is false their original indices go into erased in ascending order and a
	 * current-layer line is written, while a template gets neither. For a simple set no layer
	 * blocks are written and erased is left untouched.
	 */
	public String saveOutput(int[] erased, boolean isTemplate)
	{
		//output as layer definitions
		String out = "[START LAYERS]\n";
		int t = 0;
		// Counts erased layers below the current one so the written index points at the same layer
		// in the shortened list. Example: five layers with 1 and 3 erased and current 4 give an
		// offset of 2, and the saved index 2 is old layer 4's position among 0, 2 and 4.
		int cLayerOff = 0;
		
		if (isSimple)
		{
			out += "[SIMPLE LAYERS]\n";
		}
		else
		{
			int count = layers.size();
			for (int i = 0; i < count; i++)
			{
				//skip erased layers
				if (layers.get(i).isErased)
				{
					//record erased
					if (!isTemplate)
					{
						// erased must have room for every erased layer, and getErasedCount gives
						// that size.
						erased[t++] = i;
						if (i < currentLayer) cLayerOff++;
					}
					continue;
				}
				
				out += "[LAYER]\n";
				out += layers.get(i).name + "\n";
				out += layers.get(i).colorIndex + "\n";
				out += layers.get(i).lineType + "\n";
				out += layers.get(i).lineWidth + "\n";
				out += layers.get(i).visible + "\n";
			}
		}
		
		//append current
		if (!isTemplate) out += "[CURRENT LAYER]\n" + (currentLayer - cLayerOff) + "\n";
		
		return out += "[END LAYERS]\n";
	}
	
	public int count()
	{
		return layers.size();
	}
	
	/**
	 * Reads the current layer; ArrayList.get throws IndexOutOfBoundsException when currentLayer is
	 * out of range.
	 */
	public int color()
	{
		return layers.get(currentLayer).colorIndex;
	}
	
	public float lineWidth()
	{
		return layers.get(currentLayer).lineWidth;
	}
	
	public int lineType()
	{
		return layers.get(currentLayer).lineType;
	}

	/**
	 * The index-based getters and setters below do no range check, so a bad index throws from
	 * ArrayList.get.
	 */
	public String getName(int i)
	{
		return layers.get(i).name;
	}
	
	public int getColor(int i)
	{
		return layers.get(i).colorIndex;
	}
	
	public float getLineWidth(int i)
	{
		return layers.get(i).lineWidth;
	}
	
	public int getLineType(int i)
	{
		return layers.get(i).lineType;
	}
	
	public boolean getVisibility(int i)
	{
		return layers.get(i).visible;
	}
	
	public boolean getErased(int i)
	{
		return layers.get(i).isErased;
	}
	
	public boolean getVisibility(String layerName)
	{
		// An unknown name reads as not visible.
		int i = layerExists(layerName);
		if (i > -1)
		{
			return layers.get(i).visible;
		}
		else
		{
			return false;
		}
	}
	
	public boolean getErased(String layerName)
	{
		// An unknown name reports true, the same answer as an erased layer.
		int i = layerExists(layerName);
		if (i > -1)
		{
			return layers.get(i).isErased;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Unlike the name-based version this does not protect layer "0". Any case variant of an
	 * existing name is refused, including the layer's own current name, since layerExists finds
	 * the layer itself.
	 */
	public boolean renameLayer(int layerIndex, String newName)
	{
		//check for existing name collision
		if (layerExists(newName) > -1)
		{
			return false;
		}
		else
		{
			layers.get(layerIndex).name = newName;
			return true;
		}
	}
	
	public boolean renameLayer(String oldName, String newName)
	{
		int layerIndex = layerExists(oldName);
		if (layerIndex == -1 || "0".equals(oldName)) //invalid or zero layer
		{
			return false;
		}
		else
		{
			//check for existing name collision
			if (layerExists(newName) > -1)
			{
				return false;
			}
			else
			{
				layers.get(layerIndex).name = newName;
				return true;
			}
		}
	}
	
	/**
	 * The int overloads of changeColor, changeLineWidth, changeLineType and changeErase always
	 * return true; the name overloads return false only for an unknown name.
	 */
	public boolean changeColor(int layerIndex, int color)
	{
		layers.get(layerIndex).colorIndex = color;
		return true;
	}

	public boolean changeColor(String layerName, int color)
	{
		int layerIndex = layerExists(layerName);
		if (layerIndex == -1)
		{
			return false;
		}
		else
		{
			layers.get(layerIndex).colorIndex = color;
			return true;
		}
	}
	
	public boolean changeLineWidth(int layerIndex, float width)
	{
		layers.get(layerIndex).lineWidth = width;
		return true;
	}
	
	public boolean changeLineWidth(String layerName, float width)
	{
		int layerIndex = layerExists(layerName);
		if (layerIndex == -1)
		{
			return false;
		}
		else
		{
			layers.get(layerIndex).lineWidth = width;
			return true;
		}
	}
	
	public boolean changeLineType(int layerIndex, int type)
	{
		layers.get(layerIndex).lineType = type;
		return true;
	}
	
	public boolean changeLineType(String layerName, int type)
	{
		int layerIndex = layerExists(layerName);
		if (layerIndex == -1)
		{
			return false;
		}
		else
		{
			layers.get(layerIndex).lineType = type;
			return true;
		}
	}
	
	/**
	 * Returns true only when the flag actually changes, so setting the same value reports false.
	 */
	public boolean changeVisibility(int layerIndex, boolean vis)
	{
		//check if visibility flag was changed
		if (layers.get(layerIndex).visible == vis)
		{
			return false;
		}
		else
		{
			layers.get(layerIndex).visible = vis;
			return true;
		}
	}
	
	public boolean changeVisibility(String layerName, boolean vis)
	{
		int layerIndex = layerExists(layerName);
		if (layerIndex == -1)
		{
			return false;
		}
		else
		{
			//check if visibility flag was changed
			if (layers.get(layerIndex).visible == vis)
			{
				return false;
			}
			else
			{
				layers.get(layerIndex).visible = vis;
				return true;
			}
		}
	}

	public boolean changeErase(int layerIndex, boolean val)
	{
		layers.get(layerIndex).isErased = val;
		return true;
	}
	
	public boolean changeErase(String layerName, boolean val)
	{
		int layerIndex = layerExists(layerName);
		if (layerIndex == -1)
		{
			return false;
		}
		else
		{
			layers.get(layerIndex).isErased = val;
			return true;
		}
	}
	
	/**
	 * Makes the first layer with a matching color index current; with no match currentLayer keeps
	 * its value.
	 */
	public void setByColor(int index)
	{
		if (layers.isEmpty()) return;
		
		int count = layers.size();
		for (int i = 0; i < count; i++)
		{
			if (layers.get(i).colorIndex == index)
			{
				currentLayer = i;
				break;
			}
		}
	}
	
	/**
	 * Linear, case-insensitive search returning the first matching index or -1; every name check
	 * in the class goes through it.
	 */
	private int layerExists(String name)
	{
		if (layers.isEmpty()) return -1;
		
		int count = layers.size();
		for(int i = 0; i < count; i++)
		{
			if(layers.get(i).name.compareToIgnoreCase(name) == 0)
			{
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Save layer set parameters to a private preference space
	 * @param context Application Context
	 * @param namesOnly save only names to cache
	 */
	public void cacheLayers(Context context, boolean namesOnly)
	{
		// Clearing first removes entries keyed by the previous LAYER_COUNT, so a shorter new set
		// leaves no stale higher-index keys. An empty set leaves the cache cleared with no
		// LAYER_COUNT.
		clearCache(context);
		if (layers.isEmpty()) return;
		
		SharedPreferences settings = context.getSharedPreferences("DRAWING_SETTINGS", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		int count = layers.size();
		editor.putInt("LAYER_COUNT", count);
		editor.putInt("LAYER_CURRENT", currentLayer);
		
		Layer l;
		for (int i = 0; i < count; i++)
		{
			l = layers.get(i);
			editor.putString("LAYER_NAME" + i, l.name);
			// With namesOnly, only the count, current index and names are written, and the cleared
			// attribute keys stay absent.
			if (!namesOnly) editor.putInt("LAYER_COLOR" + i, l.colorIndex);
			if (!namesOnly) editor.putFloat("LAYER_WIDTH" + i, l.lineWidth);
			if (!namesOnly) editor.putInt("LAYER_LINETYPE" + i, l.lineType);
			if (!namesOnly) editor.putBoolean("LAYER_VISIBLE" + i, l.visible);
			if (!namesOnly) editor.putBoolean("LAYER_ERASE" + i, l.isErased);
		}
		
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	/**
	 * Uses the stored LAYER_COUNT to know which indexed keys exist; when it is missing or zero
	 * nothing is removed, not even LAYER_CURRENT. It also removes LAYER_ACTION keys, which
	 * cacheLayers never writes.
	 */
	public void clearCache(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("DRAWING_SETTINGS", 0);
		int count = settings.getInt("LAYER_COUNT", 0);
		if (count > 0)
		{
			SharedPreferences.Editor editor = settings.edit();
			for (int i = 0; i < count; i++)
			{
				editor.remove("LAYER_NAME" + i);
				editor.remove("LAYER_COLOR" + i);
				editor.remove("LAYER_WIDTH" + i);
				editor.remove("LAYER_VISIBLE" + i);
				editor.remove("LAYER_LINETYPE" + i);
				editor.remove("LAYER_ERASE" + i);
				editor.remove("LAYER_ACTION" + i);
			}
			editor.remove("LAYER_COUNT");
			editor.remove("LAYER_CURRENT");
			editor.remove("LAYER_ACTION");
			editor.commit();
		}
	}
	
	
	/**
	 * Plain holder for one layer's attributes; as a non-static inner class, each instance is tied
	 * to the LayerSet that created it.
	 */
	public class Layer {
		
		public String name;
		public int colorIndex;
		public float lineWidth;
		public int lineType;
		public boolean visible;
		public boolean isErased;
		
		public Layer()
		{
			this.isErased = false;
		}
		
		public Layer(String name, int colorIndex, float lineWidth, boolean visible, int lineType)
		{
			this.name = name;
			this.colorIndex = colorIndex;
			this.lineWidth = lineWidth;
			this.visible = visible;
			this.lineType = lineType;
			this.isErased = false;
		}
	}
}
