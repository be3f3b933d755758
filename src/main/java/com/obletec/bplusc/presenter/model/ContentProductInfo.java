/*
 * Holds the charging and purchase options for one content item: product, catalog, single-fascicle
 * and batch blocks, each with its own fee text, button labels and integer button and block type
 * codes. It is filled through setters, and some values are public fields that are written
 * directly. It can be reset for reuse with clear(), copied with clone(), and, being Serializable,
 * stored as a whole, for example through SerializableObject in this package. The three block type
 * setters replace a non-positive input with a fixed default, while every other setter stores its
 * argument as given.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ContentProductInfo implements Serializable, Cloneable {

	/**
	 * Keep this value fixed: changing it makes Java serialization reject previously stored
	 * instances with an InvalidClassException, which SerializableObject catches and turns into a
	 * null read.
	 */
	private static final long serialVersionUID = -8740155032066531047L;

    private String                  chargeMode;             // 收费模式
    private String                  productID;              // 产品ID
    private String                  productFeeDescription;  // 收费简介
    private String                  catalogID;              // 列表ID
    private String                  catalogName;            // 列表名称
    private String                  catalogType;            // 列表计费方式
    private String                  catalogFeeDescription;  // 列表收费简介
    private String                  couponInfo;             // 优惠券信息
    /**
     * Raw list whose elements are whatever the caller stores; every element must itself be
     * Serializable, otherwise writing the whole object fails.
     */
    private ArrayList               batchProductInfoList;   // 批量包月信息列表
    private String                  fascicleID;             // 章节ID
    private String                  fascicleProductID;      // 章节产品ID
    private String                  fascicleFeeDescription; // 章节收费简介
    private String                  chapterButton;          // 按章购买按钮描述
    private String                  monthButton;            // 包月购买按钮描述
    private String                  chargeText;             // 充值文字描述（用于充值提示）
    private String                  serialCount;            // 期数信息
    private String                  feeDescription;         // 单期期刊包月产品收费简介
    private String                  batchButton;            // 批量包月购买按钮描述
    private String                  fascicleButton;         // 批量包月购买按钮描述
    /**
     * Public and without accessors, so it is read and written directly; clear() still resets it to
     * null.
     */
    public String                   price;                  // 列表下单期数价格
    private String                  showPrepay;             //是否显示“预售”       Y表示显示，不为Y则不显示
    private String                  prepayButtonDesc;       //促销按钮文字描述
    private String                  promotionType;          //促销类型
	private String 					secondConfirmFeeDesc;	//精品专区共享按章阅读的二次确认描述
	private String 					prepaySecondConfirmFeeDesc;	//预售二次确认描述

    /**
     * The four button codes start at 0 until a setter assigns a code; clear() does not reset them,
     * so a reused instance keeps the last codes.
     */
    private int                     buttonType = 0;         // 1：按章购买；2：包月购买；3：按章和包月；4：咪币阅读
    private int                     catalogButtonType = 0;  // 1：按章购买；2：包月购买；3：按章和包月；4：咪币阅读
    private int                     bindButton = 0;         // 1：包月充值；2：话费；4：双按钮
    private int                     catalogBindButton = 0;  // 1：包月充值；2：话费；4：双按钮

    /**
     * The public batch fields can be written directly as well as through
     * setBatchFascicleButtonType and setBatchFascicleBindButton; isMixed, templeteName and
     * templeteVersion have no accessors at all.
     */
    public int                      mBatchFascicleButtonType = 0;
	public int 						isMixed;
    public int                      mBatchFascicleBindButton = 0;
	public String					mBatchFascicleFeeDescription;
	public String                   templeteName;//模板名称
	public String                   templeteVersion;//模板版本
    /**
     * Block types read as 0 until their setters run; the setters turn any value of 0 or below into
     * a per-block default, but mBatchFascicleBlockType is public with no setter, so it never gets
     * such a default.
     */
    private int							mProductBlockType = 0;//产品信息块类型
    private int							mCatalogBlockType = 0;//列表信息块类型
    private int							mFascicleBlockType = 0;//单次订购信息块类型
    public int							mBatchFascicleBlockType = 0;//按期订购信息块类型
	private boolean 				isOrdered;		//是否已订购

	/**
	 * 清空对象
	 */
	public void clear() {
		// Nulls every String field and the batch list, but leaves all int fields and isOrdered
		// untouched, so button and block type codes survive a reset.
		this.chargeMode = null;
	    this.productID = null;
	    this.productFeeDescription = null;
	    this.catalogID = null;
	    this.catalogName = null;
	    this.catalogType = null;
	    this.catalogFeeDescription = null;
	    this.couponInfo = null;
		// The list is emptied in place before the reference is dropped, so any other holder of the
		// same list, such as a caller that passed it to setBatchProductInfoList or a clone, also
		// sees it empty.
		if (this.batchProductInfoList != null) {
			this.batchProductInfoList.clear();
			this.batchProductInfoList = null;
		}
	    this.fascicleID = null;
	    this.fascicleProductID = null;
	    this.fascicleFeeDescription = null;
	    this.chapterButton = null;
	    this.monthButton = null;
	    this.chargeText = null;
	    this.serialCount = null;
	    this.feeDescription = null;
	    this.batchButton = null;
	    this.fascicleButton = null;
        this.price = null;
        this.showPrepay = null;
        this.prepayButtonDesc = null;
        this.promotionType = null;
		this.secondConfirmFeeDesc = null;
		this.prepaySecondConfirmFeeDesc = null;
		this.mBatchFascicleFeeDescription = null;
		this.templeteName=null;
		this.templeteVersion=null;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy: strings and numbers are copied by value, but the
		// clone shares the same batch list object, so changes to that list, or clear() on either
		// copy, reach both. Because the class implements Cloneable, the declared exception is not
		// thrown here.
		return super.clone();
	}

	public String getBatchButton() {
		return batchButton;
	}
	public int getBatchFascicleBindButton() {
		return mBatchFascicleBindButton;
	}
	public int getBatchFascicleButtonType() {
		return mBatchFascicleButtonType;
	}
	public ArrayList getBatchProductInfoList() {
		return batchProductInfoList;
	}
	public int getBindButton() {
		return bindButton;
	}
	public int getButtonType() {
		return buttonType;
	}
	public int getCatalogBindButton() {
		return catalogBindButton;
	}

    /**
     *  获得列表信息块类型
     * 
     * @return
     */
    public int getCatalogBlockType(){
        return mCatalogBlockType;
    }
	public int getCatalogButtonType() {
		return catalogButtonType;
	}
	public String getCatalogFeeDescription() {
		return catalogFeeDescription;
	}
	public String getCatalogID() {
		return catalogID;
	}
	public String getCatalogName() {
		return catalogName;
	}
	public String getCatalogType() {
		return catalogType;
	}
	public String getChapterButton() {
		return chapterButton;
	}
	public String getChargeMode() {
		return chargeMode;
	}
	public String getChargeText() {
		return chargeText;
	}
	public String getCouponInfo() {
		return couponInfo;
	}

    /**
     *  获得单次订购信息块类型
     * 
     * @return
     */
    public int getFascicleBlockType(){
        return mFascicleBlockType;
    }
	public String getFascicleButton() {
		return fascicleButton;
	}
	public String getFascicleFeeDescription() {
		return fascicleFeeDescription;
	}
	public String getFascicleID() {
		return fascicleID;
	}
	public String getFascicleProductID() {
		return fascicleProductID;
	}
	public String getFeeDescription() {
		return feeDescription;
	}
	public boolean getIsOrdered() {
		return isOrdered;
	}
	public String getMonthButton() {
		return monthButton;
	}
    public String getPrepayButtonDesc() {
        return prepayButtonDesc;
    }

    public String getPrepaySecondConfirmFeeDesc() {
        return prepaySecondConfirmFeeDesc;
    }

    /**
     *  获得产品信息块类型
     * 
     * @return
     */
    public int getProductBlockType(){
        return mProductBlockType;
    }
	public String getProductFeeDescription() {
		return productFeeDescription;
	}
	public String getProductID() {
		return productID;
	}
	public String getPromotionType() {
		return promotionType;
	}

	public String getSecondConfirmFeeDesc() {
		return secondConfirmFeeDesc;
	}
	public String getSerialCount() {
		return serialCount;
	}
	/**
	 * Returns the raw flag string, which is null before it is set or after clear(); callers
	 * compare it themselves.
	 */
	public String getShowPrepay() {
		return showPrepay;
	}
	public void setBatchButton(String batchButton) {
		this.batchButton = batchButton;
	}
	public void setBatchFascicleBindButton(int batchSingleBindButton) {
		this.mBatchFascicleBindButton = batchSingleBindButton;
	}
	public void setBatchFascicleButtonType(int batchSingleButtonType) {
		this.mBatchFascicleButtonType = batchSingleButtonType;
	}
	/**
	 * Stores the caller's list reference as is, so later changes by the caller show up here and
	 * clear() will empty the caller's list.
	 */
	public void setBatchProductInfoList(ArrayList batchProductInfoList) {
		this.batchProductInfoList = batchProductInfoList;
	}
	public void setBindButton(int bindButton) {
		this.bindButton = bindButton;
	}
	public void setButtonType(int buttonType) {
		this.buttonType = buttonType;
	}
	public void setCatalogBindButton(int catalogBindButton) {
		this.catalogBindButton = catalogBindButton;
	}
    /**
     * Any value of 0 or below becomes 3; for example setCatalogBlockType(0) or
     * setCatalogBlockType(-1) stores 3, while 2 is stored as 2.
     */
    public void setCatalogBlockType(int CatalogBlockType){
        if (CatalogBlockType <= 0) {
            this.mCatalogBlockType = 3;
        }
        else{
            this.mCatalogBlockType = CatalogBlockType;
        }
        
    }
	public void setCatalogButtonType(int catalogButtonType) {
		this.catalogButtonType = catalogButtonType;
	}
	public void setCatalogFeeDescription(String catalogFeeDescription) {
		this.catalogFeeDescription = catalogFeeDescription;
	}
	public void setCatalogID(String catalogID) {
		this.catalogID = catalogID;
	}
	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}
	public void setCatalogType(String catalogType) {
		this.catalogType = catalogType;
	}
	public void setChapterButton(String chapterButton) {
		this.chapterButton = chapterButton;
	}
	public void setChargeMode(String chargeMode) {
		this.chargeMode = chargeMode;
	}
	public void setChargeText(String chargeText) {
		this.chargeText = chargeText;
	}
	public void setCouponInfo(String couponInfo) {
		this.couponInfo = couponInfo;
	}
    /**
     * Same rule as the catalog block but with default 4: an input of 0 stores 4, an input of 6
     * stores 6.
     */
    public void setFascicleBlockType(int singleBlockType){
        if (singleBlockType <= 0) {
            this.mFascicleBlockType = 4 ;
        }
        else{
            this.mFascicleBlockType = singleBlockType;
        }
        
    }
	public void setFascicleButton(String fascicleButton) {
		this.fascicleButton = fascicleButton;
	}
	public void setFascicleFeeDescription(String fascicleFeeDescription) {
		this.fascicleFeeDescription = fascicleFeeDescription;
	}
	public void setFascicleID(String fascicleID) {
		this.fascicleID = fascicleID;
	}
	public void setFascicleProductID(String fascicleProductID) {
		this.fascicleProductID = fascicleProductID;
	}
	public void setFeeDescription(String feeDescription) {
		this.feeDescription = feeDescription;
	}
	public void setIsOrdered(boolean isOrdered) {
		this.isOrdered = isOrdered;
	}
	public void setMonthButton(String monthButton) {
		this.monthButton = monthButton;
	}
    public void setPrepayButtonDesc(String prepayButtonDesc) {
        this.prepayButtonDesc = prepayButtonDesc;
    }
    
    public void setPrepaySecondConfirmFeeDesc(String prepaySecondConfirmFeeDesc) {
		this.prepaySecondConfirmFeeDesc = prepaySecondConfirmFeeDesc;
	}
	/**
	 * The default here is 1: a non-positive input such as -5 stores 1, and a positive one is kept.
	 */
	public void setProductBlockType(int productBlockType){
        if (productBlockType <= 0) {
            this.mProductBlockType = 1;
        }
        else{
            this.mProductBlockType = productBlockType;
        }
    }
	public void setProductFeeDescription(String productFeeDescription) {
		this.productFeeDescription = productFeeDescription;
	}
	public void setProductID(String productID) {
		this.productID = productID;
	}

	public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

	public void setSecondConfirmFeeDesc(String secondConfirmFeeDesc) {
		this.secondConfirmFeeDesc = secondConfirmFeeDesc;
	}

    public void setSerialCount(String serialCount) {
		this.serialCount = serialCount;
	}
	
	public void setShowPrepay(String showNodeY) {
        this.showPrepay = showNodeY;
    }
	
}
