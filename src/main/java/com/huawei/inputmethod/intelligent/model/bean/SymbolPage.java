/*
 * One page of symbols laid out as rows: the page carries a symbolType and a separate type, and
 * each Row holds the SymbolCandidate objects shown on that line.
 */
package com.huawei.inputmethod.intelligent.model.bean;

import java.util.List;

/**
 * @Description：符号类型与行对应关系
 */
@KeepNotProguard
public class SymbolPage {
    private int symbolType;
    private int type;
    /**
     * Null until setRows is called; the getter hands back the same list, so edits by a caller
     * change the page.
     */
    private List<Row> rows;

    /**
     * @Description：候选项行
     */
    @KeepNotProguard
    public static class Row {
        private List<SymbolCandidate> symbols;

        public List<SymbolCandidate> getSymbols() {
            return symbols;
        }

        public void setSymbols(List<SymbolCandidate> symbols) {
            this.symbols = symbols;
        }
    }

    public List<Row> getRows() {
        return rows;
    }

    public int getSymbolType() {
        return symbolType;
    }

    public int getType() {
        return type;
    }

    public void setRows(List<Row> rows) {
        this.rows = rows;
    }

    public void setSymbolType(int symbolType) {
        this.symbolType = symbolType;
    }

    public void setType(int type) {
        this.type = type;
    }
}
