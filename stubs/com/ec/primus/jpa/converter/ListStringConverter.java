// Stand-in for the maker's framework (not part of this component): a list of strings in one text column.
package com.ec.primus.jpa.converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.AttributeConverter;

import org.apache.commons.lang3.StringUtils;

public class ListStringConverter implements AttributeConverter<List<String>, String> {

    private static final String SEPARATOR = ",";

    @Override
    public String convertToDatabaseColumn(List<String> attribute) {
        return attribute == null ? null : String.join(SEPARATOR, attribute);
    }

    /**
     * Always a new mutable list, empty for a null or empty column.
     */
    @Override
    public List<String> convertToEntityAttribute(String column) {
        return StringUtils.isEmpty(column) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(column.split(SEPARATOR)));
    }
}
