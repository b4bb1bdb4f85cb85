package com.lannonix.unicorn.model;

import java.util.List;

/**
 * 新闻列表应答：{"items": [{"title", "summary", "href", "datetime", "layout", "images": [{"title", "href", "url"}]}]}
 */
public class News {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {

        private String title;
        private String summary;
        private String href;
        private String datetime;
        private String layout;
        private List<ImagesBean> images;

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getHref() {
            return href;
        }

        public String getDatetime() {
            return datetime;
        }

        public String getLayout() {
            return layout;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        public static class ImagesBean {

            private String title;
            private String href;
            private String url;

            public String getTitle() {
                return title;
            }

            public String getHref() {
                return href;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
