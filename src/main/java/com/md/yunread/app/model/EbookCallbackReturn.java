/*
 * Reports three yes/no states for an e-book, held, borrowed and recommended, and each reads false
 * until its setter runs.
 */
package com.md.yunread.app.model;

public class EbookCallbackReturn {
    /**
     * The false initialisers match the primitive default, so a fresh instance reports none of the
     * three states.
     */
    private boolean holdState = false;//电子书该图书已经预定
    private boolean borrowState = false;//电子书该图书已经借阅
    private boolean recommendState = false;//电子书该图书已经推荐
    public boolean isHoldState() {
        return holdState;
    }
    public void setHoldState(boolean holdState) {
        this.holdState = holdState;
    }
    public boolean isBorrowState() {
        return borrowState;
    }
    public void setBorrowState(boolean borrowState) {
        this.borrowState = borrowState;
    }
    public boolean isRecommendState() {
        return recommendState;
    }
    public void setRecommendState(boolean recommendState) {
        this.recommendState = recommendState;
    }
}
