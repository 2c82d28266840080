// Stand-in for the maker's framework (not part of this component): one page of results and its paging figures.
package com.ec.primus.commons.vo;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Data;

import org.springframework.data.domain.Page;

@Data
public class PageResultVO<T> {

    private List<T> content;
    private int number;
    private int size;
    private long totalElements;
    private int totalPages;

    public static <S, T> PageResultVO<T> ofPages(Page<S> page, Function<S, T> transfer) {
        PageResultVO<T> result = new PageResultVO<>();
        result.setContent(page.getContent().stream().map(transfer).collect(Collectors.toList()));
        result.setNumber(page.getNumber());
        result.setSize(page.getSize());
        result.setTotalElements(page.getTotalElements());
        result.setTotalPages(page.getTotalPages());
        return result;
    }
}
