/*
 * Builds a KML track as three kinds of text pieces: RecKmlHead serializes a whole empty document
 * and splits it into an opening head and a closing rear, RecOneMark serializes one placemark, and
 * RecKmlRear returns the saved rear. The static serializer created by RecKmlHead is reused by
 * RecOneMark, so RecKmlHead must run first. A caller joins the head, any number of placemarks and
 * then the rear.
 */
package com.dorteren.navi.utils;

import android.util.Log;

import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class KmlRecord {
	/**
	 * Created in RecKmlHead and pointed at a fresh writer by each RecOneMark call; while it is
	 * still null, RecOneMark's first call on it throws, the exception is caught and an empty
	 * string is returned.
	 */
	private static XmlSerializer xmlSerial = null;
	private static String headString = null;
	/**
	 * Closing tags cut from the full document; stays null until RecKmlHead succeeds, so RecKmlRear
	 * returns null before that.
	 */
	private static String rearString = null;
	
	private static final String TAG = "KmlRecord";
	
	//Create the head of a kml record (everything up to the closing </Document>)
	public static String RecKmlHead(){				
		StringWriter writer = new StringWriter(); 
		
		try{
			//get xml serializer
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			xmlSerial = factory.newSerializer();
			xmlSerial.setOutput(writer);
			
			//first gen head string(include stuff after <Document>File <name>)
			xmlSerial.startDocument("utf-8", null);
			// Each flush pushes the serializer's pending output into the shared writer before the
			// newline is appended, so the newline lands after the tag and not ahead of it.
			xmlSerial.flush();
			writer.append('\n');
			xmlSerial.startTag(null, "kml");
			xmlSerial.attribute(null, "xmlns","http://www.opengis.net/kml/2.2");
			xmlSerial.flush();
			writer.append('\n');
			xmlSerial.startTag(null, "Document");
			xmlSerial.flush();
			writer.append('\n');
			
			xmlSerial.startTag(null,"name");
			xmlSerial.text("Points with TimeStamps");
			xmlSerial.endTag(null, "name");
			xmlSerial.flush();
			writer.append('\n');
			
			//then make the end string
			xmlSerial.endTag(null, "Document");
			xmlSerial.flush();
			writer.append('\n');
			xmlSerial.endTag(null, "kml");
			xmlSerial.endDocument();
			xmlSerial.flush();
			
			headString = new String(writer.toString());
			rearString = new String(headString);
			// The serialized document ends with the Document closing tag, a newline and the kml
			// closing tag, so splitting at the last "</Doc" leaves the declaration, kml, Document
			// and name tags in the head and just those two closing tags in the rear.
			int pos = rearString.lastIndexOf("</Doc");
			//cut it to head and rear
			headString = headString.substring(0, pos);
			rearString = rearString.substring(pos);
			
		}catch(Exception e){
			Log.e(TAG,"KML head Exception!");
			e.printStackTrace();
		} 
		
		return headString;
	}
	
	//Get the closing tags of the kml record
	public static String RecKmlRear(){
		return rearString;
	}
	
	
	//To record a point information
	public static String RecOneMark(String posInfo, String time, String trailName){
		
		StringWriter writer = new StringWriter(); 
		
		try{
			xmlSerial.setOutput(writer);
		
			xmlSerial.startTag(null,"Placemark");
			xmlSerial.flush();
			writer.append('\n');
			
			xmlSerial.startTag(null,"name");
			// No newline is appended after this start tag, so the trail name sits directly inside
			// it on one line.
			xmlSerial.flush();
			xmlSerial.text(trailName);
			xmlSerial.endTag(null,"name");
			xmlSerial.flush();
			writer.append('\n');
		
			xmlSerial.startTag(null,"TimeStamp");
			xmlSerial.flush();
			writer.append('\n');
		
			xmlSerial.startTag(null,"when");
			xmlSerial.text(time);
			xmlSerial.endTag(null,"when");
			xmlSerial.flush();
			writer.append('\n');
		
			xmlSerial.endTag(null,"TimeStamp");
			xmlSerial.flush();
			writer.append('\n');
			xmlSerial.startTag(null,"Point");
			xmlSerial.flush();
			writer.append('\n');
			
			xmlSerial.startTag(null,"coordinates");
			xmlSerial.text(posInfo);
			xmlSerial.endTag(null,"coordinates");
			xmlSerial.flush();
			writer.append('\n');
		
			xmlSerial.endTag(null,"Point");
			xmlSerial.flush();
			writer.append('\n');
		
			xmlSerial.endTag(null,"Placemark");
			xmlSerial.flush();
			writer.append('\n');
		}catch(Exception e) {
			Log.e(TAG,"KML one place mark Exception!");
			e.printStackTrace();
		}
		// On failure this returns whatever was written before the exception, possibly an empty
		// string.
		return writer.toString();  
	}
	
}
