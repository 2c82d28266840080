// Stand-in for the maker's framework (not part of this component): copies same-named properties.
package com.ec.primus.commons.utils.bean;

import org.springframework.beans.BeanUtils;

public final class CopyUtils {

    private CopyUtils() {
    }

    public static void copyProperties(Object source, Object target) {
        BeanUtils.copyProperties(source, target);
    }
}
