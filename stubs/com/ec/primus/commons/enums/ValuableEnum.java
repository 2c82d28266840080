// Stand-in for the maker's framework (not part of this component): an enum stored by its int value.
package com.ec.primus.commons.enums;

public interface ValuableEnum {

    int getValue();
}
