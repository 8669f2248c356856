/*
 * Describes one avatar upload for UploadTask: a raw file body read from a shared temporary image
 * path, a Content-MD5 header carrying the given digest, and the configured image URL as the
 * target.
 */
package com.zaltatro.community.user.account;

import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.community.record.upload.UploadTask;
import com.zaltatro.community.user.fragment.UserInfoFragment;

import net.http.client.entity.body.FileBody;
import net.http.client.entity.body.HttpRequest;

import java.io.File;
import java.util.Hashtable;

/**
 * 上传用户图片
 *
 */
public class AvatarUploadRequest extends UploadTask {
    private User user;
    private String contentMd5;
    

    public AvatarUploadRequest(String md5,User user) {
        this.user = user;
        this.contentMd5 = md5;
    }

    @Override
    public Hashtable addHeaders(Hashtable headers) {
        // Adds the header to the table it was given and returns that same table.
        headers.put("Content-MD5",contentMd5);
        return headers;
    }

    @Override
    public HttpRequest buildEntity() {
        
        // The file path is the static one on UserInfoFragment, so that file must be written before
        // the upload builds its entity.
        return new FileBody(new File(UserInfoFragment.userTempImagePath),"application/octet-stream");
    }
    
    @Override
    public String getUrl() {
        return UrlPreferences.getPreferences().getImageUrl();
    }
}
