/*
 * Writes a page's entries out under a cache directory and records its image entries in the image
 * path list that Vmag2 returns for this page's id. readAllInCacheFile saves each entry that
 * resolves inside the directory and records images as it goes; addImageList records the same paths
 * without writing anything. parseXml reads a money count from XML bytes.
 */
package viva.vmag.parser.Container;

import com.huawei.ireader.utils.FileEngine;
import com.solnorix.mag.Vmag;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import viva.vmag.enter.Vmag2;
import viva.vmag.parser.VMagReader;

/**
 * @brief Page 类
 */
public class Page extends Container {
	
	/**
	 * TAG
	 */
	private static final String TAG = Page.class.getName();
	
	/**
	 * page需要的米币数
	 */
	private int money = 0;
	
	public Page(String id,VMagReader reader,int offset){
		super(id,reader,offset);
	}
	
	/**
	 * 把文章内的所有文件先存到cache
	 * @param path 缓存目录
	 * @return 图片列表是否非空
	 */
	public boolean readAllInCacheFile(String path){
		boolean b = false;
		ArrayList<String> imageList = Vmag2.getArticleImagePathList(mId);
		for (Index index : mIndexs){
			// Ids that resolve outside path, such as ../x, are skipped and never written.
			if(!isInsideDir(path, index.id)){
				continue;
			}
			byte[] data = readObject(index.id);
			if(data != null){
				// Any exception while saving is reported as not-enough-space, and the loop
				// continues; image paths are added only once each.
				try {
					/**
					 * 保存文件
					 */
					FileEngine.saveInFile(path + index.id, data, 0, data.length);
					/**
					 * 记录下页面中的object
					 */
					if(imageList != null && index.id.contains("images") && !imageList.contains(path + index.id))
						imageList.add(path + index.id);
				}catch (Exception e) {
					/**
					 * 如果有异常，得到错误信息
					 */
					Vmag2.mObserver.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
				}
			}
		}
		// Counts the whole shared list, including paths added by earlier calls; a null list gives
		// false even when files were saved.
		b = imageList != null && imageList.size() > 0;
	    return b;
	}
	
	/**
	 * 判断path + id 是否位于path所指的位置之下
	 */
	private static boolean isInsideDir(String path, String id){
		if(path == null || id == null){
			return false;
		}
		try {
			// Canonical paths resolve .. and links before the comparison; an empty path stands for
			// the working directory.
			String basePath = new File(path.length() == 0 ? "." : path).getCanonicalPath();
			if(path.length() == 0 || path.endsWith("/") || path.endsWith(File.separator)){
				if(!basePath.endsWith(File.separator)){
					basePath += File.separator;
				}
			}
			String target = new File(path + id).getCanonicalPath();
			// With path /c/, id a/b.png gives /c/a/b.png and passes, while id ../x gives /x and
			// fails; the length test rejects the directory itself.
			return target.startsWith(basePath) && target.length() > basePath.length();
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 把文章中的图片加入的list
	 * @param cachePath 缓存目录
	 */
	public void addImageList(String cachePath){
		ArrayList<String> imageList = Vmag2.getArticleImagePathList(mId);
		for (Index index : mIndexs){
			/**
			 * 记录下页面中的object
			 */
			if(imageList != null && index.id.contains("images")&&!imageList.contains(cachePath + index.id ))
				imageList.add(cachePath + index.id );
		}
	}
	
	/**
	 * 得到page需要的米币数
	 * @return
	 */
	public int getMoney(){
		return money;
	}
	
	/**
	 * 解析meta.xml中的money节点
	 * @param data：xml字节数组
	 * @return
	 */
	private int parseXml(byte[] data){
		int mMoneyByPage = 0;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 不解析外部实体
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputStream bais = new ByteArrayInputStream(data);
			Document doc = builder.parse(bais);
			Element componentElements = doc.getDocumentElement();
			NodeList moneyNodes = componentElements.getElementsByTagName("money");
			if(null != moneyNodes){
				if(moneyNodes != null && moneyNodes.getLength() > 0){
					Node moneyNode = moneyNodes.item(0);
					if(moneyNode.getNodeType() == Node.ELEMENT_NODE){
						// Only the first money element counts; a missing child, non-numeric text
						// or bad XML reaches the catch, and 0 is returned.
						String moneyStr = moneyNode.getFirstChild().getNodeValue();
						mMoneyByPage = Integer.parseInt(moneyStr);
					}
				}
			}
		}catch(Exception e){

		}
		return mMoneyByPage;
	}

}
