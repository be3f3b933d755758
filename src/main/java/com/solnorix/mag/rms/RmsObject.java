/*
 * Base for records kept as an ordered array of strings that subclasses allocate. toByteArray and
 * fromByteArray encode and decode that array as DataOutputStream UTF strings, so both sides must
 * agree on field count and order.
 */
package com.solnorix.mag.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class RmsObject {
	protected String[] fields;
	
	
	/**
	 * Stays -1 until setRmsId is called.
	 */
	private int rmsId = -1;
	public void setRmsId(int rmsId) {
		this.rmsId = rmsId;
	}
	public int getRmsId()
	{
		return rmsId;
	}
	
	public void setField(int id, String val)
	{
		fields[id] = val;
	}
	public String getField(int id)
	{
		return fields[id];
	}

	public byte[] toByteArray() {

		byte[] byts = null;
		try {
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			for (int i=0; i<fields.length; i++)
			{
				if (fields[i]==null)
				{
					// Nulls are replaced in the array itself, because writeUTF cannot take null.
					fields[i] = "";
				}
				dos.writeUTF(fields[i]);
			}
			
			byts = baos.toByteArray();
			
			dos.close();
			baos.close();
			
		} catch (IOException ioe) {

		}
		
		return byts;

	}

	public void fromByteArray(byte[] data) {

		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dais = new DataInputStream(bais);
			
			for (int i=0; i<fields.length; i++)
			{
				// Reads one string per array slot; a short buffer ends in an EOFException that is
				// swallowed, leaving later fields as they were.
				fields[i] = dais.readUTF();
			}
			
			
			dais.close();
			bais.close();
			
		} catch (IOException ioe) {
			
		}


	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i=0; i<fields.length; i++)
		{
			sb.append(fields[i]).append("][");
		}
		return sb.toString();
	}
	

}
