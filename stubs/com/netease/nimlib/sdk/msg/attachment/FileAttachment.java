/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.relay.RelayClient;

import java.io.File;

/**
 * A file held by the relay: name, extension, md5, url and size travel with the message; the local
 * path stays on this device.
 */
public class FileAttachment implements MsgAttachment {
    private String displayName;
    private String extension;
    private String md5;
    private String url;
    private long size;
    /** The local file (the one sent, or where a download went). */
    private transient String path;

    public FileAttachment() {
    }

    /** An attachment for the local file, sent under the display name. */
    public FileAttachment(File file, String displayName) {
        this.path = file.getPath();
        this.displayName = displayName;
        this.size = file.length();
        this.md5 = RelayClient.md5(file);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        this.extension = dot >= 0 ? name.substring(dot + 1) : null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExtension() {
        return extension;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    /** Sets where the relay holds the file, once uploaded. */
    public void setUrl(String url) {
        this.url = url;
    }

    /** The local file: the one sent, else the place a download of it goes. */
    public String getPathForSave() {
        return path != null ? path : new File(RelayClient.storageDir("file"), localName()).getPath();
    }

    /** The place a download of its thumbnail goes. */
    public String getThumbPathForSave() {
        return new File(RelayClient.storageDir("thumb"), localName()).getPath();
    }

    private String localName() {
        String base = md5 != null ? md5 : Integer.toHexString(String.valueOf(url).hashCode());
        return extension == null || extension.isEmpty() ? base : base + "." + extension;
    }
}
