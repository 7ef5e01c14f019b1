/*
 * Maps a WebDAV PROPFIND multistatus reply into response objects with Simple XML, each holding its
 * href and its propstat's prop. strict = false lets unknown elements pass. The ResponseBean
 * getters read the prop through a fallback, so missing parts yield defaults instead of failing.
 * isDir and isCdb are built on those getters to tell folders from .cdb files.
 */
package com.velneria.accountbook.network.webdav;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A WebDAV PROPFIND answer (207 multistatus): one response per resource, the listed folder itself
 * first.
 */
@Root(name = "multistatus", strict = false)
public class DavBean {
    /**
     * inline puts the response elements directly under multistatus; with required = false a reply
     * without any keeps the empty list rather than null.
     */
    @ElementList(entry = "response", inline = true, required = false)
    private List<ResponseBean> list = new ArrayList<>();

    public List<ResponseBean> getList() {
        return list;
    }

    @Root(name = "response", strict = false)
    public static class ResponseBean {
        /**
         * Required by default, so a response without href fails the whole parse.
         */
        @Element(name = "href")
        private String href;

        @Element(name = "propstat", required = false)
        private PropStat propstat;

        public String getHref() {
            return href;
        }

        /**
         * Falls back to an empty Prop when propstat or prop is missing, so each getter sees null
         * fields instead of failing.
         */
        private Prop prop() {
            return propstat == null || propstat.prop == null ? new Prop() : propstat.prop;
        }

        /** The server's display name, or the last part of the href. */
        public String getDisplayName() {
            String name = prop().displayname;
            if (name == null || name.isEmpty()) {
                // Example: href /dav/books/ loses its trailing slash, and the text after the last
                // slash, books, becomes the name; /dav/a%20b.cdb decodes to a b.cdb.
                String path = href.endsWith("/") ? href.substring(0, href.length() - 1) : href;
                name = android.net.Uri.decode(path.substring(path.lastIndexOf('/') + 1));
            }
            return name;
        }

        /** Null when the server gave no readable date (RFC 1123). */
        public Date getLastModifiedDate() {
            String value = prop().getlastmodified;
            if (value == null) {
                return null;
            }
            try {
                // Locale.US keeps English day and month names parseable whatever the device
                // language is.
                return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(value);
            } catch (ParseException e) {
                return null;
            }
        }

        public long getContentLength() {
            String value = prop().getcontentlength;
            // A missing or empty length counts as 0; spaces around the number are trimmed before
            // parsing.
            return value == null || value.isEmpty() ? 0L : Long.parseLong(value.trim());
        }

        public boolean isDir() {
            // A folder is a resource whose resourcetype holds a collection child; a file's empty
            // resourcetype leaves collection null.
            return prop().resourcetype != null && prop().resourcetype.collection != null;
        }

        public boolean isCdb() {
            // The check is case-sensitive, so name.CDB does not match; a folder never counts, even
            // when its name ends in .cdb.
            return !isDir() && getDisplayName().endsWith(".cdb");
        }
    }

    @Root(name = "propstat", strict = false)
    static class PropStat {
        /**
         * Optional, so a propstat without prop still parses and prop() supplies the empty
         * fallback.
         */
        @Element(name = "prop", required = false)
        Prop prop;
    }

    @Root(name = "prop", strict = false)
    static class Prop {
        @Element(required = false)
        String displayname;
        @Element(required = false)
        String getlastmodified;
        @Element(required = false)
        String getcontentlength;
        @Element(required = false)
        ResourceType resourcetype;
    }

    @Root(name = "resourcetype", strict = false)
    static class ResourceType {
        // An empty element: its presence is what marks a folder
        @Element(required = false)
        Collection collection;
    }

    @Root(name = "collection", strict = false)
    static class Collection {
    }
}
