/*
 * Holds one page of content results: the main list, whether more can be loaded, and separate pager
 * and slide lists. All are plain fields set by callers and stay null or false until then.
 */
package com.garlavo.collegesports.bean.content;

import java.util.List;

public class Contents {

	private List<Content> contents;
	private boolean more;
	private List<Content> pagerList;
	private List<Content> slideList;



	public boolean hasMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public List<Content> getContents() {
		return contents;
	}

	public void setContents(List<Content> contents) {
		this.contents = contents;
	}

    public List<Content> getPagerList() {
        return pagerList;
    }

    public void setPagerList(List<Content> pagerList) {
        this.pagerList = pagerList;
    }


    public List<Content> getSlideList() {
        return slideList;
    }

    public void setSlideList(List<Content> slideList) {
        this.slideList = slideList;
    }
}
