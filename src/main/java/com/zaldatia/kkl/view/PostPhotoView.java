/*
 * Callback contract extending BaseView: success receives a PostPhotoResult, and fail carries no
 * data.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;
import com.zaldatia.kkl.model.PostPhotoResult;

public interface PostPhotoView extends BaseView {
    void success(PostPhotoResult commonResult);
    void fail();
}
