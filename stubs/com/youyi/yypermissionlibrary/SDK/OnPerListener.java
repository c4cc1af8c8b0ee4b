// Stand-in for the yypermissionlibrary result callback (no registry serves that library).
package com.youyi.yypermissionlibrary.SDK;

public interface OnPerListener {
    void result(boolean isSuccess, String msg);
}
