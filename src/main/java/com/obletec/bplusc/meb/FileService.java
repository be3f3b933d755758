package com.obletec.bplusc.meb;

import android.util.Xml;

import com.obletec.bplusc.meb.model.Chapter;
import com.obletec.bplusc.meb.model.DataBlockItem;
import com.obletec.bplusc.meb.model.FileTypeDesc;
import com.obletec.bplusc.meb.model.MebInnerFile;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class FileService {
	/** 已打开的文件 */
    private  RandomAccessFile mInput = null;
    // file data
    public FileTypeDesc fileTypeDesc;
    public MebInnerFile[]  metaInfFiles;
    public Vector          chapterList;
   
    public int             status;
    public FileService prevFile;
    
    public FileService nextFile;
    
    private final String TAG = "MEB-FileService";

    private long mFileLength;
    
    /** MEB包的DataBlock列表 Key:href Value:data block*/
    private HashMap mDataBlocks = new HashMap();
    
    /**
     * 关闭已打开的文件
    */
    public void close() {
        if (mInput != null) {
            try {
                mInput.close();
                mInput = null;
            } catch (Exception e) {
            	NLog.e(TAG, e.toString());
            	mInput = null;
            }
        }
        if(chapterList!=null)
        {
        	//清除key值
        	for(Object o : chapterList)
        	{
        		Chapter oc=(Chapter)o;
        		oc.pages.clear();
        		oc.content=null;
  
        	}
        	chapterList.clear();
        }
        // Emptying the map makes the next findDataSegmentID parse datablock.xml again.
        mDataBlocks.clear();
    }

    
    public int findDataSegmentID(String path){
    	int blockID = 0;
    	
    	// Parsing happens lazily on first lookup. If datablock.xml is absent, the map stays empty,
    	// so every call parses again.
    	if (mDataBlocks.size() == 0) {
    	    parseDataBlock();
    	}
    	
    	// Returns 0 when the path has no item.
    	DataBlockItem dataBlockItem  = (DataBlockItem)mDataBlocks.get(path);
    	if (dataBlockItem != null) {
    		blockID = StringUtil.parseInt(dataBlockItem.blockid,0); 
    	}
    	
    	NLog.d(TAG, "blockID: " + blockID);
    	return blockID;
    }
    
    /**
     * 从META-INF中读取文件相关记录
     * @param fileName META-INF中的文件名
     * @return 非空:MebInnerFile; 空：该META-INF中找不到相关文件
    */
    public MebInnerFile findFileFromMetaInf(String fileName){
    
        MebInnerFile rtn=null;
        
        if(fileName == null) {
            return rtn;
        }
        //find file from META-INF
        //
        int n = metaInfFiles.length;
        // The first matching entry wins, and null entries are skipped. metaInfFiles must already
        // be filled by open.
        for(int i = 0; i < n; i++){
            if(metaInfFiles[i]!=null)
            //compare file name
                if(fileName.equals(metaInfFiles[i].fileName)){
                    //found
                    rtn=metaInfFiles[i];
                    break;
                }else
                //Done compare file name
                continue;
            else
            //Done file is not null
            continue;
        }//Done for each table entry in META-INF
        return rtn;
    }
    
    /**
     * 从指定的偏移地址中读取字节流
     * @param buf  字节流
     * @param offset 偏移地址
     * @return 实际读取的字节数
    */
    public int getData(byte[] buf,int offset){
        int length = 0;
        if( mInput != null ) {
            try {
                mInput.seek( offset );
                // This reads at most buf.length bytes. The result is 0 when there is no open file
                // or the seek or read throws.
                length = mInput.read( buf );
            } catch (Exception ex) {
            	NLog.e(TAG, "mInput seek failed");
            	NLog.e(TAG, ex.toString());
            }
        } else {
        	NLog.e(TAG, "mInput is null");
        }
        return length;
    }
    
    private void parseDataBlock(){
    	MebInnerFile dataBlockFile = findFileFromMetaInf("datablock.xml");
    	if (dataBlockFile == null || !isWithinFile(dataBlockFile)) {
    		NLog.e(TAG, "datablock.xml not found in META-INF");
    		return;
    	}
    	
    	final byte[] buffer = new byte[dataBlockFile.length];
    	getData(buffer, dataBlockFile.offset);
    	
    	ByteArrayInputStream in = new ByteArrayInputStream(buffer);
        XmlPullParser parser = Xml.newPullParser();
        InputStreamReader reader = null;
        
        try { 
            reader = new InputStreamReader(in,"utf-8"); 
            parser.setInput(reader);
            int eventType = parser.next();
            while (eventType !=  XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events, hence the null check below.
                String localName=parser.getName();
                if(eventType ==  XmlPullParser.START_TAG){
                	if (localName != null && localName.equals("item")) {
                		DataBlockItem  dataBlockItem=new DataBlockItem();
                		dataBlockItem.href=parser.getAttributeValue(null, "href"); 
                		dataBlockItem.blockid=parser.getAttributeValue(null, "blockid");
                		// Keyed by href, so a duplicate href keeps the last item.
                		mDataBlocks.put(dataBlockItem.href, dataBlockItem);
                	}//Done a item tag found
                }//Done a start tag         	
                eventType=parser.next();
            }//Done while parsing
            reader.close();
            in.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }//Done parseDataBlockFile()
    
    /**
     * 判断META-INF记录的偏移和长度是否位于已打开的文件范围内
     * @param fi META-INF中的文件记录
     * @return true:在文件范围内
    */
    private boolean isWithinFile(MebInnerFile fi) {
        // The sum is taken as long so that a large offset plus length cannot wrap to a negative
        // int and pass the check. For example, 0x7FFFFFF0 + 0x20 would overflow an int.
        return fi.offset >= 0 && fi.length >= 0
                && (long) fi.offset + fi.length <= mFileLength;
    }
    
    /**
     * 将字节流中指定位置的小端字节序数据转换为整型值
     * @param buf 字节流
     * @param index 起始地址
     * @param length 长度
     * @return 整型值
    */
    private static int parseHexStringToInt(byte[] buf, int index, int length) 
    {
        int i;
        int rtn = 0;
        
        // range check
        if( (index < 0) || ((index + length) > buf.length) ) {
            return rtn;
        }
        // Bytes are read little-endian. For example, bytes 0x34 0x12 at index 0 with length 2 give
        // 0x1234 (4660). A range outside buf gives 0, and a 4-byte value with the top bit set
        // comes out negative.
        for(i = 0; i < length; i++) {
            // calculate 
            rtn = (rtn << 8) + ((int)buf[index + length - i - 1] & 0xff);
        }
        return rtn;
        
    }
    
    /**
     * 读取mebdesc文件的MEB文件类型描述
    */
    private void getFileTypeDesc()
    {
        // The header sits in the first 32 bytes of the file: the media type is at byte 6, the
        // META-INF offset at bytes 16–19, and the data segment index offset at bytes 20–23.
        byte[] buf = new byte[32];
        //get mebdesc from offset 0
        getData(buf, 0);
        //parse mebdesc
        //
        fileTypeDesc = new FileTypeDesc();
        fileTypeDesc.mediaType = 
            parseHexStringToInt(buf, 6, 1);//read a media type
        fileTypeDesc.metaInfOffset = 
            parseHexStringToInt(buf, 16, 4);//offset
        fileTypeDesc.dataSegIndexOffset = 
            parseHexStringToInt(buf, 20, 4);//data segment index table
        
    }
    
    /**
     * 读取META-INF文件列表
     * @throws UnsupportedEncodingException 编码转换失败
    */
    private void getMETAINF() throws UnsupportedEncodingException
    {
        int i;
        int entryTableSize;
        int entryTableOffset;
          int offset;
        byte[] buf = new byte[4];
        //get the size of meta_inf
        //
        if(fileTypeDesc==null){
            return;
        }//Done fileTypeDesc doesn't exist
        
        // RandomAccessFile.read may return fewer bytes, or -1 at end of file. Any unread tail of
        // buf stays zero.
        i = getData(buf, fileTypeDesc.metaInfOffset);
        if(status != 0){
            //file read error
            return;
        }//Done status != 0
        //amount of table entries
        //
        entryTableSize = parseHexStringToInt(buf, 0, 2);
        //size of the meta info entry table
        //
        entryTableOffset = parseHexStringToInt(buf, 2, 2);
        /*allocate mem space for meta_inf entry and str info*/
        //
        buf = new byte[entryTableOffset];
        // The entry table starts right after the 4-byte header, which holds a 2-byte entry count
        // and a 2-byte table size.
        i = getData(buf, fileTypeDesc.metaInfOffset + 4);
        // read the rest
        //
        metaInfFiles = new MebInnerFile[entryTableSize];
        /** parse meta_inf*/
        //
        offset = 0;
        // Each entry is 2 reserved bytes, a 4-byte offset, a 4-byte length, a 2-byte name length,
        // then the gb2312 name. That makes 12 + nameLength bytes per entry.
        for(i=0; i < entryTableSize; i++) {
            MebInnerFile fi = new MebInnerFile();
            offset += 2;//skip 2 reserved bytes
            //
            fi.offset = parseHexStringToInt(buf, offset, 4);
            // Stored offsets are relative to the META-INF block, so they are made absolute here.
            // isWithinFile checks them against mFileLength.
            fi.offset += fileTypeDesc.metaInfOffset;
            
            offset += 4;//length
            fi.length = parseHexStringToInt(buf, offset, 4);
            //
            offset += 4;//file name length
            fi.nameLength = parseHexStringToInt(buf, offset, 2);
            
            //file name
            offset += 2;
            //
            fi.fileName = new String(buf, offset,fi.nameLength,"gb2312");
        
            offset += fi.nameLength;
            
            metaInfFiles[i] = fi;
            
        }//Done file table list parsing
    } 
    
    /**
     * 打开指定路径的文件
     * @param fileName  文件路径
     * @return 0:文件存在，需再判断status; -1:文件不存在
    */
    public int open(String fileName) {
        // This stays 0 on read or parse failures. Those are reported only through status, so
        // callers must check both.
        int rtn = 0;
        // open the file
        //
        File file = new File(fileName);
        if(file.exists() == false){
        	NLog.e(TAG, fileName + "doesn't exsit");
            rtn = -1;
        } else {
            // This must be set before any isWithinFile call.
            mFileLength = file.length() ;
            // This changes the file's permission on disk, not only this handle.
            file.setReadOnly();
            /*try to open the file*/
            try
            {
            	mInput = new RandomAccessFile(file,"r");     
            }  catch( Exception ex ){ 
            	NLog.e(TAG, ex.toString());  
            	status = MebErrorCode.MEB_BROKEN;
            	return rtn;
            }

            //get the mebdesc file
            //get mebdesc file			
            try
            {
                getFileTypeDesc();//get mebdesc
                getMETAINF();
            }
            catch( Exception ex )
            {
                //meb is not supported
                status = MebErrorCode.MEB_BROKEN;
                
                return rtn;
            }
            
        }
        return rtn;
    }//Done open().
	
    /**
     * 取文件大小
     * 
     * @return 当前文件大小
     */
    public long getFileLength(){
    	return mFileLength;
    }
    
    /**
     * 从章节文件中解析目录列表
    */
    public void parseChapterList() 
    {
    	 // 目录列表还没解析
        if (chapterList == null) {
        	// This runs only once per instance, while chapterList is null. It stays an empty
        	// Vector when book.ncx is missing or out of range, when a read error is set, or when
        	// mediaType is not 1.
        	chapterList = new Vector();
        	if (metaInfFiles != null) // Read the chapter information file
      		{
      			MebInnerFile fi =findFileFromMetaInf("book.ncx");
      			if (fi != null && isWithinFile(fi)) {
				  byte[] buf=new byte[fi.length];
				  getData(buf, fi.offset);
				  if(status==0)
				  {
	                    if(fileTypeDesc.mediaType==1)
	                    {                    	
	                    	//parse book.ncx
	                    	ChapterParser cParser =new ChapterParser();
	                    	chapterList=cParser.readData(buf);           	
	                    	
	                    }//Done if mediaType==1
  				 }//Done if status==0
  				}//Done if fi!=null
      			
      		}//Done if metaInfFiles!=null
        } 
    }
    
    
    
}
