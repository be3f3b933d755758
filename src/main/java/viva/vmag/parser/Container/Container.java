/*
 * Reads one container through a VMagReader. The constructor fetches an 18-byte header at the given
 * offset, then the index block whose size the header gives, and turns that block into Index
 * entries of id, type, offset and length. readObject later fetches an entry's bytes by id through
 * the same reader. Multi-byte fields are little-endian and are decoded by getInt2 and getInt4,
 * which reorder the bytes in the array they read.
 */
package viva.vmag.parser.Container;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import viva.vmag.parser.VMagReader;

/**
 * @brief container类
 * @comments
 * 1.container为vmag封装类，包括page、share、article等各种容器实现类，数据读取部分都进行了封装
 * 2.缺省方式是所有索引信息加载到内存
 */
public class Container {
	/**
	 * TAG
	 */
	private static final String TAG = Container.class.getName();
	
	/**
	 * 文章类型常量
	 */
	public final static int TYPE_ARTICLE    = 1001;
	
	/**
	 * 资源类型定义
	 */
	public final static int TYPE_JPG = 2000;                         //2000: JPG
	public final static int TYPE_PNG = 2001;                         //2001: PNG
	public final static int TYPE_HTML = 2006;                        //2006: HTML
	public final static int TYPE_CSS = 2011;                         //2011: CSS
	public final static int TYPE_JS = 2012;                          //2012: JS 
	/**
	 * vmag 标准文件ID定义(字符串类型)
	 */
	public final static String ID_COVER = "cover.png";				//封面图片
	public final static String ID_CATALOG = "catalog";				//目录
	public final static String ID_META = "meta.xml";				//基础信息	
	public final static String ID_RESOURCE = "resource";			//资源
	public final static String ID_SHARE = "share";           		//共享资源
	public final static String ID_DRM = "drm";                  //数字版权
	
	/**
	 * 文件标示
	 */
	protected String mId;
	
	/**
	 * 此容器类型
	 */
	protected int mType;
	
	/**
	 * 此容器大小
	 */
	protected int mSize;
	
	/**
	 * 验证码(字符串类型)
	 */
	protected String mCrc;
	
	/**
	 * 索引结构数据长度
	 */
	protected int mIndexsLen;
	
	/**
	 * 容器总数
	 */
	protected int mElementNO;
	
	/**
	 * page 的索引信息存储集合
	 */
	protected ArrayList<Index> mIndexs;
	
	/**
	 * 文件阅读器
	 */
	protected VMagReader mReader;
	
	/**
	 * 基于reader的偏移量位置
	 */
	protected int mOffset;
	
	public Container(){}
	
	/**
	 * 从reader的offset位置读取并解析容器头部和索引信息
	 */
	public Container(String id,VMagReader reader,int offset){
		mId = id;
		mReader = reader;
		mOffset = offset;
		
		/**
		 * 获取头部数据(基础信息，长度18个字节)
		 */
		byte[] headerData = mReader.getBytes(mOffset, 18);
		// The header must be parsed first because it sets mIndexsLen, the size of the index block
		// that starts right after the 18 header bytes.
		parserHeader(headerData,0);
		
		/**
		 * 获取索引数据
		 */
		byte[] indexsData = mReader.getBytes(mOffset + 18, mIndexsLen);
		parserIndexs(indexsData, 0);
	}
	
	/**
	 * @param reader
	 * @brief 如果vmag reader 从file改变到输入流等其他类型，可调用此方法改变当前的Reader
	 */
	public void setReader(VMagReader reader){
		mReader = reader;
	}
	
	
	/**
	 * @param id 文件ID
	 * @return 二进制数据
	 * @brief 根据ID/key，返回相应的值
	 */
	public byte[] readObject(String id){
		byte[] data = null;
		int len = 0;
		if(null != id){
			for (Index index : mIndexs) {
				if(index.id.equals(id)){
					len = index.offset;
					// Entry offsets count from the container start, so mOffset is added; the first
					// matching id wins, and a null id or no match gives null.
					data = mReader.getBytes(mOffset + index.offset, index.length);
					break;
				}
			}
		}
		return data;
	}
	
	/**
	 * @param data 容器头数据
	 * @param index 偏移位置
	 * 
	 * @brief 容器头部解析
	 */
	protected void parserHeader( byte[] data, int index){
		// Layout is a 2-byte type, a 4-byte size, an 8-byte check string and a 4-byte index
		// length; null or short data leaves the fields unchanged.
		if(null != data && data.length >= index + 18){
			mType = getInt2(data , index);
			index += 2;
			mSize = getInt4(data, index);
			index += 4;
			try {
				mCrc = new String(data, index, 8,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			index += 8;
			mIndexsLen = getInt4(data, index);
		}
	}
	
	/**
	 * @param data
	 * @param index
	 * @brief 容器索引信息解析
	 */
	protected void parserIndexs(byte[] data, int index){
		// Each entry holds a 4-byte id length, the id bytes, a 2-byte type, a 4-byte offset and a
		// 4-byte length, so a 9-byte id takes 4+9+2+4+4 = 23 bytes.
		mElementNO = getInt2(data, index);
		index += 2;
		mIndexs = new ArrayList<Index>(mElementNO);
		for (int i = 0; i < mElementNO; i++) {
			Index oIndex = new Index();
			int length = getInt4(data, index);
			index += 4;
			// The id is decoded with the platform default charset, unlike the header string, which
			// is read as UTF-8.
			oIndex.id = new String(data,index,length);
			index += length;
			oIndex.type = getInt2(data, index);
			index += 2;
			oIndex.offset = getInt4(data, index);
			index += 4;
			oIndex.length = getInt4(data, index);
			index +=4;
			mIndexs.add(oIndex);
		}
	}
	
	
    /**
     * 读取小端序2字节整数（会就地交换数组中的字节）
     */
    public static int getInt2(byte[] b, int index) {  
    	// Swapping and then reading big-endian gives the little-endian value: bytes 0x34 0x12
    	// return 0x1234 but are left as 0x12 0x34, so a second read at the same spot gives a
    	// different number.
    	byte t = b[index];
    	b[index] = b[index+1];
    	b[index+1] = t;
        return (b[index+1] & 0xff) | (b[index] & 0xff) << 8;  
    } 
    
    /**
     * 读取小端序4字节整数（会就地交换数组中的字节）
     */
    public static int getInt4(byte[] b, int index) {  
		// Reverses the four bytes in place before reading, so 0x78 0x56 0x34 0x12 returns
		// 0x12345678 and leaves the array reversed.
		byte t = b[index];
		b[index] = b[index + 3];
		b[index + 3] = t;
		t = b[index + 1];		
		b[index + 1] = b[index + 2];
		b[index + 2] = t;
        return (b[index+3] & 0xff) | (b[index+2] & 0xff) << 8 |  
        (b[index+1] & 0xff) << 16 | (b[index] & 0xff) << 24;  
    }
    
    public ArrayList<Index> getIndexs(){
    	return mIndexs;
    }

	
	/**
	 * @brief 容器索引信息，分为id/key,type类型，偏移量，数据长度
	 */
	public static class Index{
		/**
		 * 文件id
		 */
		public String id;
		
		/**
		 * 文件类型
		 */
		public int type;
		
		/**
		 * 相对头部的偏移量
		 */
		public int offset;
		
		/**
		 * 文件长度
		 */
		public int length;
	}
}
