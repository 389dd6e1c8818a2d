/*
 * Holds two logging methods with empty bodies and a pair of converters between double values and
 * raw bytes.
 */
package com.jalsalio.lloyd.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Tools 
{

	/**
	 * Both Log overloads have empty bodies, so logging calls throughout the tools have no effect.
	 */
	public static void Log(String tag, String message){
	}
	public static void Log(String message)
	{
	}

	/**
	 * Writes each double as 8 big-endian bytes, so n values give 8n bytes; the result is null only
	 * if an IOException occurs.
	 */
	public static byte[] doubleArrayToByteArray(double[] d) 
	{
		byte[] bytes = null;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);
			for (double f : d) {
				dout.writeDouble(f);
			}
			dout.close();
			bytes = bout.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	public static ArrayList<Double> ByteArrayToDoubleArray(byte[] data) 
	{
		ArrayList<Double> dataDouble = new ArrayList<Double>(); 
		try {
			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			DataInputStream din = new DataInputStream(bin);
			// Reads data.length/8 values and ignores leftover bytes, so 20 bytes give 2 doubles.
			for (int i = 0; i < data.length/8; i++) {
				dataDouble.add(din.readDouble());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dataDouble;
	}



}
