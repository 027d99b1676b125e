package com.selretro.yingdai.view;

import java.util.List;

public interface OnTagSelectListener {
    /** selectedList: the selected positions, in ascending order. */
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
