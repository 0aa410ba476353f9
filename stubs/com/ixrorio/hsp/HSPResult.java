/*
 * Stand-in for the HSP SDK's result: a category and a code, 0 being success.
 */
package com.ixrorio.hsp;

public class HSPResult {

    public static final int SUCCESS = 0;

    private final String category;
    private final int code;

    private HSPResult(String category, int code) {
        this.category = category;
        this.code = code;
    }

    public static HSPResult getSuccessResult(String category) {
        return new HSPResult(category, SUCCESS);
    }

    public static HSPResult getResult(String category, int code) {
        return new HSPResult(category, code);
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return category + "(" + code + ")";
    }
}
