// Stand-in for the QQ open SDK's error value.
package com.tencent.tauth;

/**
 * Has no fields here, unlike the QQ SDK's errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
