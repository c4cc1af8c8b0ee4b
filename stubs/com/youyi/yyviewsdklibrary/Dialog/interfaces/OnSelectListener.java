// Stand-in for the yyviewsdklibrary list-selection callback (no registry serves that library).
package com.youyi.yyviewsdklibrary.Dialog.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
