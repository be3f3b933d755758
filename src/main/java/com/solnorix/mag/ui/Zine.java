/*
 * Reads a magazine container. getHader checks a fixed 512-byte header against a checksum of the
 * rest of the stream, and getZineID_offset_size parses the resource index after it into ht,
 * mapping each resource id to {type, id, offset, length}. The getZineCommand methods look up an id
 * in such a table and read that byte range through essa, which must be assigned first. Index
 * integers are little-endian and decoded by getInt2 and getInt4.
 */
package com.solnorix.mag.ui;

import com.solnorix.Zengine.CRCUtil;
import com.solnorix.Zengine.ESSAFileEngine;
import com.solnorix.mag.Vmag1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class Zine {

	public static String Version;
	public static String StringCode = "UTF-8";
	public final static int ZineMagazineMeta = 10001;

	/**
	 * Resource type codes as stored in the first field of each index entry.
	 */
	public final static int TYPE_Text = 1000;
	public final static int TYPE_TextG = 1010;
	public final static int TYPE_TextUtf16 = 1100;
	public final static int TYPE_TextUtf16G = 1110;
	public final static int TYPE_TextUtf8 = 1200;
	public final static int TYPE_TextUtf8G = 1210;
	public final static int TYPE_TextEng = 1400;
	public final static int TYPE_TextEngG = 1410;

	public final static int TYPE_TextUnknown = 1999;

	public final static int TYPE_MP3 = 3000;
	public final static int TYPE_AMR = 3001;
	public final static int TYPE_WAV = 3002;
	public final static int TYPE_Music = 3003;

	public final static int TYPE_3GP = 4000;
	public final static int TYPE_MP4 = 4001;
	public final static int TYPE_RM = 4002;

	public final static int TYPE_Page = 5001;
	public final static int TYPE_Catalog = 6101;
	public final static int TYPE_Catalog_ReadAhead = 6102;

	public final static int TYPE_Button = 6011;
	public final static int TYPE_CheckBox = 6021;
	public final static int TYPE_RadioButton = 6031;

	public final static int TYPE_GIF = 2000;
	public final static int TYPE_GIFA = 2001;
	public final static int TYPE_JPEG = 2002;
	public final static int TYPE_JP2 = 2003;
	public final static int TYPE_PNG = 2004;
	public final static int TYPE_Flash = 2005;
	public final static int TYPE_FlashC = 2006;
	public final static int TYPE_JPEG2 = 2007;
	public final static int TYPE_Index = 7000;
	public final static int TYPE_Color = 7001;
	public final static int TYPE_Jump = 7002;
	public final static int TYPE_URL = 7003;
	public final static int TYPE_Call = 7004;

	public final static int TYPE_PageColor = 9000;
	public final static int TYPE_PageImage = 9001;
	public final static int TYPE_PageJP2Tile = 9002;
	public final static int TYPE_PageJPGTile = 9003;
	public final static int TYPE_PageFlash = 9004;
	public final static int TYPE_PageFlashC = 9005;
	public final static int TYPE_Page_WEBP = 9012;



	public final static int TYPE_PagePICTURE_WEBP = 2010;

	/**
	 * Metadata field codes; iBackgroundMusic, iFirstPage and iCover share values with TYPE_Music,
	 * TYPE_Page and TYPE_JPEG.
	 */
	public final static int iSubject					= 10003;
	public final static int iName						= 10002;
	public final static int iSize						= 10005;
	public final static int iSort						= 10004;
	public final static int iDesc						= 10006;
	public final static int iAuthor						= 10007;
	public final static int iISDN						= 10008;
	public final static int iChannel 					= 10010;
	public final static int iData						= 10009;

	public final static int iPlatform					= 10011;
	public final static int iContinuous					= 10012;
	public final static int iBackgroundMusic			= 3003;
	public final static int iFirstPage					= 5001;
	public final static int iCover						= 2002;

	byte[] iVersion = null;
	public int vId = 0;//ID
	byte iMagazineID[] = new byte[8];
	byte[] fileS = new byte[4];
	int fileSize = 0;//文件大小
	byte[] iDRMInfo = new byte[128];

	//DRM信息
	String drmVid = null;//VID
	String drmImei = null;
	String drmImsi = null;
	String drmUserId = null;
	String drmParameter = null;
	String drmType = null;

	byte[] iResever = null;
	String strCRCCode = null;
	public static int CRCCode ;


	public int beginID=0;
	/**
	 * Index built by getZineID_offset_size: Integer id to int[]{type, id, offset, length};
	 * setHashtable replaces single entries.
	 */
	public Hashtable ht = null;
	int buttonSize =0;

	public int getButtonSize() {
		return buttonSize;
	}
	
	private Vector veZineInfoStr = new Vector();
	

	public Hashtable pageCount = null;
	
	public ZineInfo zineInfo=null;
	public  Vector buttonRect = new Vector();
	
	Vmag1 vmag = null;
	/**
	 * File accessor every getZineCommand method reads through; must be set before they are called.
	 */
	public ESSAFileEngine essa = null;

	public Zine() {
		super();
	}

	public Zine(Vmag1 vmag) {
		super();
		this.vmag = vmag;
	}
	
	/**
	 * Splits on the "%$" separator and assigns pieces by position, 0 filePath up to 19 isRead;
	 * text after the last separator is dropped. For "p%$f%$Mag%$" it sets filePath p, fileName f
	 * and iName Mag. A non-numeric piece where an int is expected stops parsing, keeping the
	 * fields already set.
	 */
	private ZineInfo getZineInfo(String str)
	{		
		ZineInfo zInfo = new ZineInfo();
		try{
			int i=0;
			while(true)
			{
				int index = str.indexOf("%$");
			    if(index==-1)
			    	break;
			    String strTmp = str.substring(0,index);
			    str = str.substring(index+2);
				 switch(i)
				 {
				 case 0:
					 zInfo.filePath=strTmp;
					 break;
				case 1:
					 zInfo.fileName=strTmp;
					 break;
				 case 2:
					 zInfo.iName=strTmp;
					 break;
				 case 3:
					 zInfo.iSubject=strTmp;
					 break;
				 case 4:
					 zInfo.iSize=strTmp;
					 break;
				 case 5:
					 zInfo.iSort=strTmp;
					 break;
				 case 6:
					 zInfo.iDate=strTmp;
					 break;
				 case 7:
					 zInfo.iDesc=strTmp;
					 break;
				 case 8:
					 zInfo.iAuthor=strTmp;
					 break;
				 case 9:
					 zInfo.iChannel=Integer.parseInt(strTmp);
					 break;
				 case 10:
					 zInfo.iISDN=strTmp;
					 break;
				 case 11:
					 zInfo.iPlatform=Integer.parseInt(strTmp);
					 break;
				 case 12:
					 zInfo.iScreenSize=Integer.parseInt(strTmp);
					 break;
				 case 13:
					 zInfo.iManufacturing=Integer.parseInt(strTmp);
					 break;
				 case 14:
					 zInfo.iVersion=Integer.parseInt(strTmp);
					 break;
				 case 15:
					 zInfo.iCoverOffset=Integer.parseInt(strTmp);
					 break;
				 case 16:
					 zInfo.iCoverSize=Integer.parseInt(strTmp);
					 break;
				 case 17:
					 zInfo.iFirstPageId=Integer.parseInt(strTmp);
					 break;
				 case 18:
					 zInfo.iBackgroundMusicId=Integer.parseInt(strTmp);
					 break;
				 case 19:
					 zInfo.isRead=Integer.parseInt(strTmp);
					 break;
				 }
				 i++;
			   }
			}catch(Exception e)
			{
				
			}
			return zInfo;
		  }
	
	public void saveVZineInfo()
	{

		
	}
	


	/**
	 * Consumes the whole stream and closes it in every case; returns true only when the version
	 * tag matches and the stored CRC equals the computed one, and any exception is printed and
	 * yields false.
	 */
	public boolean getHader(InputStream in) {
		boolean isOk = false;
		try {

		    iVersion = new byte[8];
			// The header is 8+8+4+128+356+8 = 512 bytes, which is why getZineID_offset_size skips
			// 512 bytes before the index.
			in.read(iVersion);
			String strVer = new String(iVersion, StringCode);
			iVersion = null;
			if (strVer.equals("vmag2001")||strVer.equals("vmag2002") ) {
				iMagazineID = new byte[8];
				in.read(iMagazineID);
				vId = getLong(iMagazineID);
				iMagazineID = null;

				byte[] fileS = new byte[4];
				in.read(fileS);
				fileSize = getInt4(fileS);

				in.read(iDRMInfo);

				iResever = new byte[356];
				in.read(iResever);
				iResever = null;

				byte[] iCRCCode = new byte[8];
				in.read(iCRCCode);
				// The CRC is stored as hex text, parsed as a long and compared after a cast to
				// int, so "FFFFFFFF" matches a computed value of -1.
				strCRCCode = new String(iCRCCode, StringCode);		
				byte[] buffer=new byte[1024];
				int len=0;
				
				//CRC效验
				while(true)
				{
					len=in.read(buffer);
					CRCUtil.checksum(buffer, 0, len);
					if(len==-1)
					{
						break;
					}
				}
				int crcCode=CRCUtil.getValue();
				
				long CRCCodeS=Long.parseLong(strCRCCode, 16);
				if((int)CRCCodeS==crcCode)
				{
			        isOk = true;
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return isOk;
	}


	
	
	/**
	 * After the 512-byte header, parses the index only if the next four bytes spell EXIF: a 2-byte
	 * entry count, a 2-byte button count that is discarded, count 12-byte entries, then beginID.
	 * Fills ht and returns page ordinal to page id as a string; on another tag both stay empty.
	 */
	public Hashtable getZineID_offset_size(InputStream in) {
		ht = null;
		int pageCount=0;
		Hashtable ha=new Hashtable();
		try {
			byte[] padding=new byte[512];
			
			in.read(padding);
			ht = new Hashtable();
			byte[] tmp4 = new byte[4];
			byte[] tmp2 = new byte[2];

			in.read(tmp4);
			if(new String(tmp4).equals("EXIF"))
			{
			
				in.read(tmp2);
				int count = getInt2(tmp2);
				
			
				// 按钮数量，此处不使用
				in.read(tmp2);
				getInt2(tmp2);
 
				for (int i = 0; i < count; i++) {

					int[] tmpIndex = new int[4];
					in.read(tmp2);
					tmpIndex[0] = getInt2(tmp2);// 类型

					in.read(tmp2);
					tmpIndex[1] = getInt2(tmp2);// ID
			
					in.read(tmp4);
					tmpIndex[2] = getInt4(tmp4);// 偏移量
			

					in.read(tmp4);
					tmpIndex[3] = getInt4(tmp4);// 长度
					ht.put(new Integer(tmpIndex[1]),
							tmpIndex);
					
					// Types TYPE_Page or 0 count as pages: entries of types 5001, 2002, 5001 with
					// ids 3, 4, 7 give {0:"3", 1:"7"}.
					if(Zine.TYPE_Page==tmpIndex[0]||tmpIndex[0]==0)
					{
						ha.put(new Integer(pageCount), ""+tmpIndex[1]);
						pageCount++;
					}

				}
				in.read(tmp2);
				this.beginID=getInt2(tmp2);
				
				byte[] tmp=new byte[2];
				in.read(tmp);
				String endstr=new String(tmp, "UTF-8");
				
				if(endstr.equals("##"))
				{
				}
			}
		} catch (Exception e) {

		} finally
		{
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return ha;
	}

	/**
	 * Reads the range of the entry for id from essa.readFilePath(); a missing id or any failure
	 * yields null.
	 */
	public ByteArrayInputStream getZineCommand(int id, Hashtable sh) {

		ByteArrayInputStream bais = null;
		try {

			int[] tmp4 = (int[]) sh.get(new Integer(id));
			bais = essa.getArrayByte(essa.readFilePath(), tmp4[2], tmp4[3]);
		} catch (Exception e) {
		} finally {
		}
		return bais;
	}

	/**
	 * Reads size bytes at offSet from essa.readFile() with no index lookup; null on failure.
	 */
	public ByteArrayInputStream getZineCommand(int offSet, int size,String fileName) {
		ByteArrayInputStream bais = null;
		try{

				bais = essa.getArrayByte(essa.readFile(), offSet, size);
		} catch (Exception e) {
		} finally {
		}
		return bais;
	}
	
	/**
	 * Reads size bytes starting offset bytes into the entry: an entry at 1000 with offset 20 and
	 * size 50 gives bytes 1020 to 1069.
	 */
	public ByteArrayInputStream getZineCommandJPGMerge(int id, Hashtable sh,int offset,int size)
	{
		ByteArrayInputStream bais = null;
		try {

			int[] tmp4 = (int[]) sh.get(new Integer(id));
			bais = essa.getArrayByte(essa.readFilePath(), tmp4[2]+offset, size);
		} catch (Exception e) {
		} finally {
		}
		return bais;
	}

	/**
	 * Returns the entry's offset and size, plus an open stream only when isIn; null when the id is
	 * missing, a read fails or essa returns null.
	 */
	public ZineResource getZineCommandR(int id, Hashtable sh, String filePath,
			boolean isIn) {

		ZineResource zResource = new ZineResource();
		try {

			int[] tmp4 = (int[]) sh.get(new Integer(id));

			if (isIn) {
				ByteArrayInputStream bais = essa.getArrayByte(
						essa.readFilePath(), tmp4[2], tmp4[3]);
				if (bais == null){
					return null;
				}
					zResource.setIn(bais);

			}
			zResource.setOffset(tmp4[2]);
			zResource.setSize(tmp4[3]);
		} catch (Exception e) {
			zResource = null;
		} finally {
		}
		return zResource;
	}

	/**
	 * Like getZineCommandR, but loads the range as a byte array through essa.getByte.
	 */
	public ZineResource getZineCommandR_A(int id, Hashtable sh,String filePath, boolean isIn) {
		ZineResource zResource = new ZineResource();
		try {
			
				int[] tmp4 = (int[]) sh.get(new Integer(id));
				if (isIn) {
					byte[] bais = essa.getByte(essa.readFilePath(),tmp4[2], tmp4[3]);
					if (bais == null) {
						return null;
					}
					zResource.setByte(bais);
				}
				zResource.setOffset(tmp4[2]);
				zResource.setSize(tmp4[3]);
			} catch (Exception e) {
			zResource = null;
		} finally {
		}
		return zResource;
	}

	public Hashtable getHashtable() {
		return ht;
	}

	/**
	 * Parses one 12-byte entry in the index layout and replaces the entry with that id in ht. Only
	 * IOException is caught, so ht must already exist.
	 */
	public boolean setHashtable(byte[] data) {

		boolean isOk = true;
		int[] tmp = new int[4];

		try {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			byte[] t = new byte[2];
			byteIn.read(t);
			tmp[0] = getInt2(t);

			byteIn.read(t);
			tmp[1] = getInt2(t);

			t = new byte[4];
			byteIn.read(t);
			tmp[2] = getInt4(t);

			byteIn.read(t);
			tmp[3] = getInt4(t);

			ht.remove(new Integer(tmp[1]));
			ht.put(new Integer(tmp[1]), tmp);
		} catch (IOException e) {
			isOk = false;
		}
		return isOk;
	}

	/**
	 * Little-endian: {0x34, 0x12} is swapped to {0x12, 0x34} and gives 4660. The swap happens in
	 * the caller's array, so refill it before decoding again.
	 */
	public int getInt2(byte[] data) {
		byte b = data[0];
		data[0] = data[1];
		data[1] = b;

		int i = 0;
		int tmp = 0;
		for (int j = 0; j < 2; j++) {
			i = i << 8;
			tmp = data[j] & 0xff;
			i = i | tmp;
		}
		return i;
	}

	/**
	 * Reverses the array in place, then reads big-endian: {0x78, 0x56, 0x34, 0x12} gives
	 * 0x12345678; a last byte of 0x80 or more gives a negative int.
	 */
	public int getInt4(byte[] data) {
		byte b = data[0];
		data[0] = data[3];
		data[3] = b;

		b = data[1];
		data[1] = data[2];
		data[2] = b;

		int i = 0;
		int tmp = 0;
		for (int j = 0; j < 4; j++) {
			i = i << 8;
			tmp = data[j] & 0xff;
			i = i | tmp;
		}
		return i;

	}

	/**
	 * Folds eight bytes big-endian into an int; each shift by 8 pushes earlier bytes out, so only
	 * data[4] to data[7] shape the result.
	 */
	public int getLong(byte[] data) {
		int i = 0;
		int tmp = 0;
		for (int j = 0; j < 8; j++) {
			i = i << 8;
			tmp = data[j] & 0xff;
			i = i | tmp;
		}
		return i;

	}



	public void run() {

	}
}
