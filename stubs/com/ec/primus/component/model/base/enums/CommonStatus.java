// Stand-in for the maker's framework (not part of this component).
package com.ec.primus.component.model.base.enums;

public enum CommonStatus {
    ENABLE,
    DISABLE
}
