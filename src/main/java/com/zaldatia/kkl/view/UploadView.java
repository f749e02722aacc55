/*
 * View callbacks for a picture upload: success with its result, or failure.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;
import com.zaldatia.kkl.model.UploadPicResult;

public interface UploadView extends BaseView {
    void uploadSuccess(UploadPicResult result);
    void uploadfail();
}
