/*
 * Stand-in for the Gamebase SDK's parameter errors: the error for an argument that is null.
 */
package com.pridalio.android.gamebase.util;

import com.pridalio.android.gamebase.base.GamebaseException;

public final class ParameterErrors {

    private static final String DOMAIN = ParameterErrors.class.getName();
    private static final int INVALID_PARAMETER = 3;

    private ParameterErrors() {
    }

    public static GamebaseException newNullParameterError(String parameterName) {
        return new GamebaseException(DOMAIN, INVALID_PARAMETER, parameterName + " is null.");
    }
}
