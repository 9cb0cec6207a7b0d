package com.dravedex.guias.alpelupe.data.article;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * All the data of one place, as the admin server sends it.
 */
public class AppDataResponse extends BaseResponse {
    /**
     * Gson leaves a field null when its key is missing from the JSON, so each list may be null.
     */
    @SerializedName("articles")
    public List<Article> articles;

    @SerializedName("articleImages")
    public List<ArticleImage> articleImages;

    @SerializedName("categories")
    public List<Category> categories;

    @SerializedName("info")
    public PlaceInfo info;

    /**
     * Images of the place itself (articulo 0).
     */
    @SerializedName("infoImages")
    public List<ArticleImage> infoImages;

    @SerializedName("aboutUs")
    public AboutInfo aboutUs;

    /**
     * BaseResponse.isSuccess does not read this; it looks only at the errors list.
     */
    @SerializedName("code")
    public Responses.StatusResponse code;
}
