/*
 * Holds a list of theme stories: an outer object with one link string and a list of entries, each
 * entry a flat set of String fields with getters and setters. Nothing is computed; values stay
 * exactly as set.
 */
package com.draroren.xqjyp.entity;

import java.util.List;

public class ThemeStoryBean {
    private String link;

    /**
     * Stays null until setData is called; getData returns the very list reference that was passed
     * in.
     */
    private List<ThemeStoryEntity> data;

    public void setLink(String link) {
        this.link = link;
    }

    public void setData(List<ThemeStoryEntity> data) {
        this.data = data;
    }

    public String getLink() {
        return link;
    }

    public List<ThemeStoryEntity> getData() {
        return data;
    }

    /**
     * Declared static, so entries can be created without an outer ThemeStoryBean instance.
     */
    public static class ThemeStoryEntity {
        private String id;
        private String theme;
        private String pid;
        /**
         * The underscore names carry into the accessors (setAdd_time, getAdd_time), so the bean
         * property name is add_time.
         */
        private String add_time;
        private String nurseryid;
        private String picurl;
        private String link_url;

        public void setId(String id) {
            this.id = id;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public void setNurseryid(String nurseryid) {
            this.nurseryid = nurseryid;
        }

        public void setPicurl(String picurl) {
            this.picurl = picurl;
        }

        public void setLink_url(String link_url) {
            this.link_url = link_url;
        }

        public String getId() {
            return id;
        }

        public String getTheme() {
            return theme;
        }

        public String getPid() {
            return pid;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getNurseryid() {
            return nurseryid;
        }

        public String getPicurl() {
            return picurl;
        }

        public String getLink_url() {
            return link_url;
        }
    }
}
