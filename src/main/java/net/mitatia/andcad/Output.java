package net.mitatia.andcad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A file-IO class, implements the reading, writing, and modification routines of the Data's
 * different saving formats
 *
 */
public class Output {

	/*
	 * Reads a layer set in from a custom layer template file
	 */
	public static LayerSet readCustomLayerTemplate( String f ){
		try{
			File root = Environment.getExternalStorageDirectory();
    		if( root.canRead() ) {
    			File data = new File(root, f );
    			if( !data.exists() ) {
    				return null;
    			}
    			
    			FileReader r = new FileReader( data ); 
    			
        		// The buffer is sized from the file's byte length and filled with a single read()
        		// call.
        		char[] inbuf = new char[(int)data.length()];
        		r.read(inbuf);
        		String output = new String(inbuf);
        		r.close();
        		
        		// The slice runs from "[START LAYERS]" up to, but not including, "[END LAYERS]".
        		// If either marker is missing, the method falls through to return null.
        		int indexStart = output.indexOf( "[START LAYERS]" );
        		int layersEnd = output.indexOf( "[END LAYERS]" );
        		if( indexStart > -1 && layersEnd > -1 ) {
        			return new LayerSet( output.substring( indexStart, layersEnd ) );
        		}
    			
    		}
		} catch (IOException e) {
		    Log.e("debug", "无法读取模板文件 " + e.getMessage());
		}
		return null;
	}
	
	/*
	 * Reads a camera image in from a file
	 */
	public static Bitmap readCameraImage( String f ) {
		try{
			File root = Environment.getExternalStorageDirectory();
    		if( root.canRead() ) {
    			File data = new File(root, f );
    			FileInputStream in = new FileInputStream( data );
    			
    			// decodeStream returns null if the file is not a decodable image.
    			Bitmap bmp = BitmapFactory.decodeStream(in);
    			in.close();
    			return bmp;
    		}
    		
		} catch (IOException e) {
		    Log.e("debug", "无法读取图像 " + e.getMessage());
		}
		return null;
	}
	
	/*
	 * Writes a camera image to a file
	 */
	public static void writeCameraImage( String fileName, Bitmap img ){
    	try {
    		File root = Environment.getExternalStorageDirectory();
    		if( root.canWrite() ) {
    			File data = new File(root, fileName );
    			data.getParentFile().mkdirs(); // the app's folder is missing on a fresh install
    		
    			FileOutputStream out = new FileOutputStream( data );
    			// The image is saved as JPEG at quality 75 and overwrites any existing file of the
    			// same name.
    			img.compress(Bitmap.CompressFormat.JPEG, 75, out);
    			out.flush();
    			out.close();
    		} 
        } catch (IOException e) {
        	Log.e("debug", "无法写入图像 " + e.getMessage());
        }
	}
	
	/*
	 * Renames the temp camera file that was saved to a new name  
	 */
	public static boolean renameTempCameraImage( String newFile ) {
		File root = Environment.getExternalStorageDirectory();
		if( root.canWrite() ) {
			File orig = new File( root, ".net.mitatia/andcad/temp.jpg" );
    		if( orig.exists() ) {
    			File n = new File( root, newFile);
    			// Any existing target is deleted first so the rename can take its place. The
    			// method returns true once the source exists, even if renameTo itself fails.
    			if( n.exists() ) {
    				n.delete();
    			}
    			orig.renameTo( n );
    			return true;
    		}
		}
		return false;
	}
	
	/**
	 * Both names are relative to external storage. As with the camera rename, true means only that
	 * the source existed.
	 */
	public static boolean renameFile( String origFile, String newFile ) {
		File root = Environment.getExternalStorageDirectory();
		if( root.canWrite() ) {
			File orig = new File( root, origFile );
    		if( orig.exists() ) {
    			File n = new File( root, newFile);
    			if( n.exists() ) {
    				n.delete();
    			}
    			orig.renameTo( n );
    			return true;
    		}
		}
		return false;
	}
	
	/**
	 * Returns true when the file existed, whatever delete() reports. It returns false when storage
	 * is not writable or the file is absent.
	 */
	public static boolean deleteFile( String file ) {
		File root = Environment.getExternalStorageDirectory();
		if( root.canWrite() ) {
			File orig = new File( root, file );
    		if( orig.exists() ) {
    			orig.delete();
    			return true;
    		}
		}
		return false;
	}
    
	/*
	 * Writes out ACD data to the file system. A string describing the file path and name is returned,
	 * or an empty string if the file could not be written.
	 */
    public static String writeACD( String outFile, LayerSet layers, ElementSet elements, float[] view, boolean includeImage ) {
       	try {
    		File root = Environment.getExternalStorageDirectory();
    		if( root.canWrite() ) {
    			// The extension is appended only when it is missing, so "a" and "a.acd" both save
    			// as "a.acd". The returned path and the camera image name derive from this final
    			// name.
    			if( !outFile.endsWith(".acd") ) {outFile += ".acd"; }
    			File data = new File(root, ".net.mitatia/andcad/" + outFile );
    		
    			FileWriter dataWriter = new FileWriter( data );
    			BufferedWriter out = new BufferedWriter(dataWriter);
    		
    			//Print the header information
    			out.write( "[START HEADER]\n" );
    			// view must hold at least three values, and index 2 is read.
    			out.write( "[VIEWBASE]\n" + view[0] + "\n" + view[1] + "\n" + view[2] + "\n" );
    			// The image path swaps ".acd" for ".jpg". Because replace() changes every match,
    			// ".acd" appearing elsewhere in the name is altered too.
    			if( includeImage){ out.write( "[CAMERA IMAGE]\n" + ".net.mitatia/andcad/" + outFile.replace(".acd", ".jpg") + "\n" ); }
    			out.write( "[END HEADER]\n" );
    		
    			//Print out layers and elements
    			int[] layerConversion = new int[layers.getErasedCount()];
    			out.write( layers.saveOutput( layerConversion, false ) );
    			out.write( elements.saveOutput( layerConversion ) );
    			out.write( "[EOF]" );
    		
    			out.close();
    			return ".net.mitatia/andcad/" + outFile;
    		} else {
    			Log.d("debug", "无法写入" );
    		}
        } catch (IOException e) {
        	Log.e("debug", "无法写入文件 " + e.getMessage());
        }
		// An empty string signals failure, whether storage was not writable or an IOException
		// occurred.
		return "";
    }
    
    /*
     * Writes a generic string to a plain text file.
     */
    public static void writeFile( String outFile, String data ) {
    	try {
    		File root = Environment.getExternalStorageDirectory();
    		if( root.canWrite() ) {
    			File file = new File(root, outFile );
    			file.getParentFile().mkdirs(); // the app's folder is missing on a fresh install
    		
    			FileWriter writer = new FileWriter( file );
    			BufferedWriter out = new BufferedWriter(writer);
    			out.write( data );
    			out.close();
    		} else {
    			Log.d("debug", "无法写入" );
    		}
        } catch (IOException e) {
        	Log.e("debug", "无法写入文件 " + e.getMessage());
        }
    }
    
    /*
     * Exports the given layers and elements as a DXF file.
     */
    public static void writeDXF( String outFile, LayerSet layers, ElementSet elements ){
    	try {
    		File root = Environment.getExternalStorageDirectory();
    		if( root.canWrite() ) {
    			File data = new File(root, ".net.mitatia/andcad/" + outFile );
    		
    			FileWriter dataWriter = new FileWriter( data );
    			BufferedWriter out = new BufferedWriter(dataWriter);
    			
    			//Write out all of our line styles in the tables section
    			out.write( "  0\n" );
    			out.write( "SECTION\n" );
    			out.write( "  2\n" );
    			out.write( "TABLES\n" );
    			out.write( "  0\n" );
    			out.write( "TABLE\n" );
    			out.write( "  2\n" );
    			out.write( "LTYPE\n" );
    			out.write( " 70\n" );
    			// The table count of 5 matches the five LTYPE entries that writeLineTypes emits.
    			// Keep the two in step if line types are added.
    			out.write( "5\n" );
    			
    			out.write( writeLineTypes() );
    			
    			out.write( "  0\n" );
    			out.write( "ENDTAB\n" );
    			
    			//Write out all of our layers in the tables section
    			out.write( "  0\n" );
    			out.write( "TABLE\n" );
    			out.write( "  2\n" );
    			out.write( "LAYER\n" );
    			out.write( " 70\n" );
    			out.write( "2\n" );
    			
    			//Write the layers
    			int layerCount = layers.count();
    			for( int i = 0; i < layerCount; i++ ){
    				if( !layers.getErased(i) ) {
    					out.write( "  0\n" );
    					out.write( "LAYER\n" );
    					out.write( "  2\n" );
    					// Spaces in layer names are replaced with underscores. Entity layer
    					// references below use the same replacement so that they match these table
    					// names.
    					out.write( layers.getName(i).replace(" ", "_") + "\n" ); //Name of the layer
    					out.write( " 70\n" );
    					if( layers.getVisibility(i) ) { out.write( "0\n"); } //Visible
    					else { out.write( "1\n" ); } //Invisible
    					out.write( " 62\n" );
    					out.write( Paints.getDXFColor( layers.getColor(i) ) + "\n" ); //Color
    					out.write( "  6\n" );
    					out.write( Paints.getLineTypeName( layers.getLineType(i) ) + "\n" ); //Line Type
    				}
    			}
    			
    			//End the layers
    			out.write( "  0\n" );
    			out.write( "ENDTAB\n" );
    			out.write( "  0\n" );
    			out.write( "ENDSEC\n" );
    			
    			//Write all of the graphical entities
    			out.write( "  0\n" );
    			out.write( "SECTION\n" );
    			out.write( " 2\n" );
    			out.write( "ENTITIES\n" );
    		
    			// Entity handles start at hex 71 (113) and go up by one for each entity, vertex
    			// and SEQEND written, so every handle in the file is unique.
    			int autocadEntityCount = 113; //Starting id number for AutoCAD entities
    			int elementCount = elements.size();
    			if( elementCount > 0 ) {
    				for( int i = 0; i < elementCount; i++ ) {
    					Element e = elements.get(i);
    					// Entities on erased layers are dropped, because erased layers are not
    					// written to the LAYER table above and would reference a missing layer.
    					if( !e.isErased && !layers.getErased( e.layerIndex ) ) {
        					if( e.elementType == Element.ARC ){ //Arc
        						float[] angles = e.getDXFArcAngles(); //Get the DXF drawable angles
        						// Any NaN coordinate skips the entity entirely, so no handle is
        						// used for it. A NaN would otherwise be written as the text "NaN",
        						// which DXF readers cannot parse.
        						if( !Float.isNaN( e.x[3] ) && !Float.isNaN( e.y[3] ) && !Float.isNaN( e.getRadius() ) && !Float.isNaN( angles[0] ) && !Float.isNaN( angles[1] ) ){
        							out.write( "  0\n" );
	        						out.write( "ARC\n" ); //Set to arc
	        						out.write( "  5\n" );
	        						out.write( Integer.toHexString( autocadEntityCount ) + "\n" ); //Entity name
	        						autocadEntityCount++;
	        						out.write( "  8\n" );
	        						out.write( layers.getName(e.layerIndex).replace(" ", "_") + "\n" ); //Layer
	        						out.write( " 10\n" );
	        						out.write( e.x[3] + "\n" ); //Arc center x
	        						out.write( " 20\n" );
	        						out.write( e.y[3]*-1 + "\n" ); //Arc center y
	        						out.write( " 30\n" );
	        						out.write( "0.0\n" ); //Arc center z
	        						out.write( " 40\n" );
	        						out.write( e.getRadius() + "\n" ); //Arc radius
	        						out.write( " 50\n" );
		        					out.write( angles[0] + "\n" ); //First angle (DXF is counter clockwise!)
		        					out.write( " 51\n" );
		        					// Code 51 is the absolute end angle, so the sweep is added
		        					// onto the start. For example, start 30 with sweep 90 writes
		        					// 120.
		        					out.write( angles[1] + angles[0] + "\n" ); //Second angle (total added onto first)
		        					
        						}
        					} else if( e.elementType == Element.CIRCLE ){ //Circle
        						if( !Float.isNaN( e.x[0] ) && !Float.isNaN( e.y[0] ) && !Float.isNaN( e.getRadius() ) ){
        							out.write( "  0\n" );
	        						out.write( "CIRCLE\n" );
	        						out.write( "  5\n" );
	        						out.write( Integer.toHexString( autocadEntityCount ) + "\n" ); //Entity name
	        						autocadEntityCount++;
	        						out.write( "  8\n" );
	        						out.write( layers.getName(e.layerIndex).replace(" ", "_") + "\n" ); //Layer
	        						out.write( " 10\n" );
	        						out.write( e.x[0] + "\n" ); //Center x
	        						out.write( " 20\n" );
	        						out.write( e.y[0]*-1 + "\n" ); //Center y
	        						out.write( " 30\n" );
	        						out.write( "0.0\n" ); //Center z
	        						out.write( " 40\n" );
	        						out.write( e.getRadius() + "\n" ); //Circle radius
        						}
        					} else if( e.elementType == Element.ANDTEXT ) { //Text
        						if( !Float.isNaN( e.x[0] ) && !Float.isNaN( e.y[0] ) && !Float.isNaN( e.txtHeight ) ) {
        							out.write( "  0\n" );
        							out.write( "TEXT\n" );
        							out.write( "  5\n" );
	        						out.write( Integer.toHexString( autocadEntityCount ) + "\n" ); //Entity name
	        						autocadEntityCount++;
	        						out.write( "  8\n" );
	        						out.write( layers.getName(e.layerIndex).replace(" ", "_") + "\n" ); //Layer
	        						out.write( " 10\n" );
	        						out.write( e.x[0] + "\n" ); //point x
	        						out.write( " 20\n" );
	        						out.write( e.y[0]*-1 + "\n" ); //point y
	        						out.write( " 30\n" );
	        						out.write( "0.0\n" ); //point z
	        						out.write( " 11\n" );
	        						// The alignment point is placed one unit to the right of the
	        						// insertion point. It is written together with horizontal
	        						// justification code 72 = 1.
	        						out.write( (e.x[0] + 1.0f) + "\n" ); //alignment point x
	        						out.write( " 21\n" );
	        						out.write( e.y[0]*-1 + "\n" ); //alignment point y
	        						out.write( " 31\n" );
	        						out.write( "0.0\n" ); //alignment point z
	        						out.write( " 40\n" );
	        						// Text height is scaled to 40%, e.g. a height of 20 is
	        						// exported as 8.0.
	        						out.write( e.txtHeight*0.4f + "\n" ); //text height in AutoCAD (40%)
	        						out.write( " 72\n" );
	        						out.write( "1\n" ); //Horizontal justification
	        						out.write( "  1\n" );
	        						out.write( e.txtString + "\n" ); //text string
        						}
        					} else if( e.elementType == Element.LINE ){ //Line
        						if( !Float.isNaN( e.x[0] ) && !Float.isNaN( e.y[0] ) && !Float.isNaN( e.x[1] ) && !Float.isNaN( e.y[1] ) ){
        							out.write( "  0\n" );
            						out.write( "LINE\n" ); //Set to line
            						out.write( "  5\n" );
            						out.write( Integer.toHexString( autocadEntityCount ) + "\n" ); //Entity name
            						autocadEntityCount++;
            						out.write( "  8\n" );
            						out.write( layers.getName(e.layerIndex).replace(" ", "_") + "\n" ); //Layer
            						out.write( " 10\n" );
            						out.write( e.x[0] + "\n" ); //First x
            						out.write( " 20\n" );
            						out.write( e.y[0]*-1 + "\n" ); //First y
            						out.write( " 30\n" );
            						out.write( "0.0\n" ); //First z
            						out.write( " 11\n" );
            						out.write( e.x[1] + "\n" ); //Last x
            						out.write( " 21\n" );
            						out.write( e.y[1]*-1 + "\n" ); //Last y
            						out.write( " 31\n" );
            						out.write( "0.0\n" ); //Last z
        						}
        					} else if( e.elementType == Element.RECTANGLE ){ //Rectangle, written out as an AutoCAD 2D pline
        						if( !Float.isNaN( e.x[0] ) && !Float.isNaN( e.y[0] ) && !Float.isNaN( e.x[1] ) && !Float.isNaN( e.y[1] ) ){
        							out.write( "  0\n" );
        							out.write( "POLYLINE\n" ); //Set to polyline
        							out.write( "  5\n" );
	        						out.write( Integer.toHexString( autocadEntityCount ) + "\n" ); //Entity name
	        						autocadEntityCount++;
	        						out.write( "  8\n" );
	        						out.write( layers.getName(e.layerIndex).replace(" ", "_") + "\n" ); //Layer
	        						out.write( " 66\n" );
	        						out.write( "1\n" ); //Points follow
	        						out.write( " 10\n" );
	        						out.write( "0.0\n" ); //Dummy center x
	        						out.write( " 20\n" );
	        						out.write( "0.0\n" ); //Dummy center y
	        						out.write( " 30\n" );
	        						out.write( "0.0\n" ); //Dummy center z
	        						out.write( " 70\n" );
	        						out.write( "1\n" ); //Closed polyline
	        						out.write( "  0\n" );
	        						out.write( "VERTEX\n"); //Points will start here...
	        						out.write( "  5\n" ); 
	        						out.write( Integer.toHexString( autocadEntityCount ) + "\n" ); //Entity name
	        						autocadEntityCount++;
	        						out.write( "  8\n" );
	        						out.write( layers.getName(e.layerIndex).replace(" ", "_") + "\n" ); //Layer
	        						out.write( " 10\n" );
	        						out.write( e.x[0] + "\n" ); //X-coord
	        						out.write( " 20\n" );
	        						out.write( e.y[0]*-1 + "\n" ); //Y-coord
	        						out.write( " 30\n" );
	        						out.write( "0.0\n" ); //z-coord
	        						out.write( "  0\n" );
	        						out.write( "VERTEX\n" ); //Next position
	        						out.write( "  5\n" );
	        						out.write( Integer.toHexString( autocadEntityCount ) + "\n" ); //Entity name
	        						autocadEntityCount++;
	        						out.write( "  8\n" );
	        						out.write( layers.getName(e.layerIndex).replace(" ", "_") + "\n" ); //Layer	        					
	        						out.write( " 10\n" );
	        						out.write( e.x[1] + "\n" ); //X-coord
	        						out.write( " 20\n" );
	        						out.write( e.y[0]*-1 + "\n" ); //Y-coord
	        						out.write( " 30\n" );
	        						out.write( "0.0\n" ); //z-coord
	        						out.write( "  0\n" );
	        						out.write( "VERTEX\n" ); //Next position
	        						out.write( "  5\n" );
	        						out.write( Integer.toHexString( autocadEntityCount ) + "\n" ); //Entity name
	        						autocadEntityCount++;
	        						out.write( "  8\n" );
	        						out.write( layers.getName(e.layerIndex).replace(" ", "_") + "\n" ); //Layer
	        						out.write( " 10\n" );
	        						out.write( e.x[1] + "\n" ); //X-coord
	        						out.write( " 20\n" );
	        						out.write( e.y[1]*-1 + "\n" ); //Y-coord
	        						out.write( " 30\n" );
	        						out.write( "0.0\n" ); //z-coord
	        						out.write( "  0\n" );
	        						out.write( "VERTEX\n" ); //Next position
	        						out.write( "  5\n" );
	        						out.write( Integer.toHexString( autocadEntityCount ) + "\n" ); //Entity name
	        						autocadEntityCount++;
	        						out.write( "  8\n" );
	        						out.write( layers.getName(e.layerIndex).replace(" ", "_") + "\n" ); //Layer
	        						out.write( " 10\n" );
	        						out.write( e.x[0] + "\n" ); //X-coord
	        						out.write( " 20\n" );
	        						out.write( e.y[1]*-1 + "\n" ); //Y-coord
	        						out.write( " 30\n" );
	        						out.write( "0.0\n" ); //z-coord
	        						out.write( "  0\n" );
	        						// SEQEND ends the vertex list that was opened by code 66 = 1.
	        						// Its handle also uses the counter.
	        						out.write( "SEQEND\n" ); //Finished
	        						out.write( "  5\n" );
	        						out.write( Integer.toHexString( autocadEntityCount ) + "\n" ); //Entity name
	        						autocadEntityCount++;
	        						out.write( "  8\n" );
	        						out.write( "0\n" ); //Layer 0
        						}
        					}
    					}
    				}
    			}
    			
    			out.write( "  0\n" );
    			out.write( "ENDSEC\n" );
    			out.write( "  0\n" );
    			out.write( "EOF\n" );
    			
    			out.close();
    		} else {
    			Log.d("debug", "无法写入" );
    		}
        } catch (IOException e) {
        	Log.e("debug", "无法写入文件 " + e.getMessage());
        }
    }
    
    /*
     * Writes out the DXF line types in an AutoCAD compatible format
     */
    private static String writeLineTypes() {
    	// This builds the five line types written to the LTYPE table: CONTINUOUS, HIDDEN, PHANTOM,
    	// CENTER and DOT.
    	String out = "";
    	
    	out += "  0\n";
    	out += "LTYPE\n";
    	out += "  2\n";
    	out += "CONTINUOUS\n";
    	out += " 70\n";
    	out += "0\n";
    	out += "  3\n";
    	out += "实线\n";
    	out += " 72\n";
    	out += "65\n";
    	out += " 73\n";
    	out += "0\n";
    	out += " 40\n";
    	out += "0.0\n";
    	
    	out += "  0\n";
    	out += "LTYPE\n";
    	out += "  2\n";
    	out += "HIDDEN\n";
    	out += " 70\n";
    	out += "0\n";
    	out += "  3\n";
    	out += "Hidden __ __ __ __ __ __ __ __ __ __ __ __ __ __\n";
    	out += " 72\n";
    	out += "65\n";
    	out += " 73\n";
    	out += "2\n";
    	out += " 40\n";
    	// Code 40 is the total pattern length, and it equals the sum of the absolute 49 dash
    	// lengths: 0.25 + 0.125 = 0.375.
    	out += "0.375\n";
    	out += " 49\n";
    	out += "0.25\n";
    	out += " 49\n";
    	out += "-0.125\n";
    	
    	out += "  0\n";
    	out += "LTYPE\n";
    	out += "  2\n";
    	out += "PHANTOM\n";
    	out += " 70\n";
    	out += "0\n";
    	out += "  3\n";
    	out += "Phantom ______  __  __  ______  __  __  ______\n";
    	out += " 72\n";
    	out += "65\n";
    	out += " 73\n";
    	out += "6\n";
    	out += " 40\n";
    	// Here 1.25 + 0.25 × 5 = 2.5.
    	out += "2.5\n";
    	out += " 49\n";
    	out += "1.25\n";
    	out += " 49\n";
    	out += "-0.25\n";
    	out += " 49\n";
    	out += "0.25\n";
    	out += " 49\n";
    	out += "-0.25\n";
    	out += " 49\n";
    	out += "0.25\n";
    	out += " 49\n";
    	out += "-0.25\n";
    	
    	out += "  0\n";
    	out += "LTYPE\n";
    	out += "  2\n";
    	out += "CENTER\n";
    	out += " 70\n";
    	out += "0\n";
    	out += "  3\n";
    	out += "Center ____ _ ____ _ ____ _ ____ _ ____ _ ____\n";
    	out += " 72\n";
    	out += "65\n";
    	out += " 73\n";
    	out += "4\n";
    	out += " 40\n";
    	// Here 1.25 + 0.25 × 3 = 2.0.
    	out += "2.0\n";
    	out += " 49\n";
    	out += "1.25\n";
    	out += " 49\n";
    	out += "-0.25\n";
    	out += " 49\n";
    	out += "0.25\n";
    	out += " 49\n";
    	out += "-0.25\n";
    	
    	out += "  0\n";
    	out += "LTYPE\n";
    	out += "  2\n";
    	out += "DOT\n";
    	out += " 70\n";
    	out += "0\n";
    	out += "  3\n";
    	out += "Dot . . . . . . . . . . . . . . . . . . . . . . . .\n";
    	out += " 72\n";
    	out += "65\n";
    	out += " 73\n";
    	out += "2\n";
    	out += " 40\n";
    	out += "0.25\n";
    	out += " 49\n";
    	// A dash length of 0 draws a dot, and the negative value is the gap.
    	out += "0.0\n";
    	out += " 49\n";
    	out += "-0.25\n";
    	
    	return out;
    }
      
    /*
     * A very simple DXF file reader. It accepts the file name (from .net.mitatia/andcad) and returns
     * a string array, or null if the file is too large or could not be read. Element 0 is a placeholder
     * for the layer section; element 1 contains the DXF data for the entities, if an entities section was found.
     */
    public static String[] readDXF( String fp ) {
    	try{
    		File root = Environment.getExternalStorageDirectory();
    		if( root.canRead() ) {
    			File d = new File(root, ".net.mitatia/andcad/" + fp );
    			// Files of 500000 bytes or more are refused with null before anything is read, so
    			// the whole file fits in one char buffer sized from its byte length.
    			if( d.length() < 500000 ) { //Max size of DXF
	    			FileReader reader = new FileReader( d );
	    			char[] inbuf = new char[(int)d.length()];
	    			// A single read() call is trusted to fill the buffer. A multi-byte encoding
	    			// gives fewer chars than bytes, which leaves trailing NUL chars in the
	    			// resulting string.
	    			reader.read(inbuf);
	    			String input = new String(inbuf);
	    			reader.close();
	    		
		    		String[] sections = new String[2];
		    		sections[0] = "LAYERS GO HERE";
		    		
		    		//Cut out the entities section
		    		int startIndex = input.indexOf( "ENTITIES" );
		    		int endIndex = -1;
		    		if( startIndex > -1 ){
		    			endIndex = input.indexOf( "ENDSEC", startIndex );
		    		} 
		    		if( startIndex > -1 && endIndex > -1 ){
		    			sections[1] = input.substring( startIndex, endIndex );
		    		}
		    		
		    		return sections;
    			} else {
    				return null; //File is too large
    			}
    		}
    	} catch (IOException e) {
		    Log.e("debug", "无法读取文件 " + e.getMessage());
		} catch (Exception e) {
			Log.e("debug", "无法读取文件 " + e.getMessage());
		}
		return null;
    }
    
    /*
     * Reads a DXF string into an ElementSet
     */
    public static ElementSet readDXFElements( String input ) {
		// The parser is a small state machine. state holds the element type of the entity being
		// filled (Element.LINE, CIRCLE or ARC), and -1 means the parser is scanning
		// for the next entity name.
		int state = -1; //-1 for no tag found, nonnegative = found tag
		ElementSet elements = new ElementSet();
		
		String[] coords;
		try{
			// Only Error is caught here, not Exception. A null input, or a malformed number in a
			// later Float.parseFloat, throws out of this method to the caller.
			coords = input.split( "\n" );
		} catch (Error e ) {
			Log.d("DEBUG", "打开错误");
			return null;
		}
		
		for( int i = 0; i < coords.length; i++ ){
			if( state == -1 ){ //Search for a starting code
				if( coords[i].trim().compareToIgnoreCase( "LINE" ) == 0 ){
					state = Element.LINE;
					elements.add( new Element(Element.LINE, 0) );
				} else if( coords[i].trim().compareToIgnoreCase( "CIRCLE" ) == 0 ){
					state = Element.CIRCLE;
					elements.add( new Element(Element.CIRCLE, 0 ));
				} else if( coords[i].trim().compareToIgnoreCase( "ARC" ) == 0 ){
					state = Element.ARC;
					elements.add( new Element(Element.ARC, 0 ));
				}
			} else if( coords[i].trim().compareToIgnoreCase( "8" ) == 0 ){ //Skip the layer name
				// Skipping the value line keeps the code/value pairing intact. Without it, a layer
				// named like a code, for example "10", would be parsed as a coordinate.
				i++;
			} else if( state == Element.LINE ){ //Going through line coords...
				if( coords[i].trim().compareToIgnoreCase( "10" ) == 0 ){
					i++; //Get the x1 value
					elements.get(elements.size()-1).x[0] = Float.parseFloat( coords[i].trim() );
				} else if( coords[i].trim().compareToIgnoreCase( "20" ) == 0 ){
					i++;
					// DXF y grows upward while the drawing's y grows downward, so every y is
					// negated on read. writeDXF negates it again on write.
					elements.get(elements.size()-1).y[0] = Float.parseFloat( coords[i].trim() )*-1;
				} else if( coords[i].trim().compareToIgnoreCase( "11" ) == 0 ){
					i++;
					elements.get(elements.size()-1).x[1] = Float.parseFloat( coords[i].trim() );
				} else if( coords[i].trim().compareToIgnoreCase( "21" ) == 0 ){
					i++;
					elements.get(elements.size()-1).y[1] = Float.parseFloat( coords[i].trim() )*-1;
				} else if( coords[i].trim().compareToIgnoreCase( "0" ) == 0 ){
					state = -1;
				}
			} else if( state == Element.CIRCLE ){ //Going through circle coords...
				if( coords[i].trim().compareToIgnoreCase( "10" ) == 0 ){
					i++;
					elements.get(elements.size()-1).x[0] = Float.parseFloat( coords[i].trim() );
				} else if( coords[i].trim().compareToIgnoreCase( "20" ) == 0 ){
					i++;
					elements.get(elements.size()-1).y[0] = Float.parseFloat( coords[i].trim() )*-1;
				} else if( coords[i].trim().compareToIgnoreCase( "40" ) == 0 ){
					i++;
					
					// A circle is stored as center plus a point on its rim. The rim point is
					// placed one radius to the left of the center, e.g. center (5, 2) with radius
					// 3 gives (2, 2). This relies on codes 10 and 20 arriving before code 40.
					elements.get(elements.size()-1).x[1] = elements.get(elements.size()-1).x[0] - Float.parseFloat( coords[i].trim() );
					elements.get(elements.size()-1).y[1] = elements.get(elements.size()-1).y[0];
					
				} else if( coords[i].trim().compareToIgnoreCase( "0" ) == 0 ){
					state = -1;
				}
			} else if( state == Element.ARC ){ //Going through arc coords...
				if( coords[i].trim().compareToIgnoreCase( "10" ) == 0 ){ //Center x
					i++;
					elements.get(elements.size()-1).x[3] = Float.parseFloat( coords[i].trim() );
				} else if( coords[i].trim().compareToIgnoreCase( "20" ) == 0 ){ //Center y
					i++;
					elements.get(elements.size()-1).y[3] = Float.parseFloat( coords[i].trim() )*-1;
				} else if( coords[i].trim().compareToIgnoreCase( "40" ) == 0 ){ //Arc radius
					i++;
					
					// Arcs keep their center in slot 3. The radius point goes into slot 1, to the
					// left of the center, the same way as for circles.
					elements.get(elements.size()-1).x[1] = elements.get(elements.size()-1).x[3] - Float.parseFloat( coords[i].trim() );
					elements.get(elements.size()-1).y[1] = elements.get(elements.size()-1).y[3];
					
				} else if( coords[i].trim().compareToIgnoreCase( "50" ) == 0 ){ //Start angle
					i++;
					// The start angle (code 50) goes to angle slot 2 and the end angle (code 51)
					// to slot 0. finishDXFArcImport then turns these into the arc's own points.
					elements.get(elements.size()-1).setDXFAngle(2, Float.parseFloat( coords[i].trim() ) );
				} else if( coords[i].trim().compareToIgnoreCase( "51" ) == 0 ){ //End angle
					i++;
					elements.get(elements.size()-1).setDXFAngle(0, Float.parseFloat( coords[i].trim() ) );
				} else if( coords[i].trim().compareToIgnoreCase( "0" ) == 0 ){
					// The arc is finalized only when its terminating "0" is seen. An arc that is
					// the last entity in the input, with no following "0", is never finished.
					elements.get(elements.size()-1).finishDXFArcImport();
					state = -1;
				}
			}
		}
		
		// An input with no recognised LINE, CIRCLE or ARC gives null rather than an empty set.
		if( elements.size() == 0 ) {
			return null;
		} else {
			return elements;
		}
	}
}
