/*
 * Stand-in for the Facebook SDK's ShareLinkContent (see com.facebook.CallbackManager).
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private final Uri contentUrl;
    private final String pageId;
    private final ShareHashtag hashtag;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        pageId = builder.pageId;
        hashtag = builder.hashtag;
    }

    /** The text that the share sends: the link, then the hashtag. */
    public String toText() {
        return contentUrl + (hashtag == null || hashtag.hashtag == null ? "" : " " + hashtag.hashtag);
    }

    public String getPageId() {
        return pageId;
    }

    public static class Builder {
        private Uri contentUrl;
        private String pageId;
        private ShareHashtag hashtag;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
