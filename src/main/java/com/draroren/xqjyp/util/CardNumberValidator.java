package com.draroren.xqjyp.util;

/**
 * Checks a bank card number: 16 to 19 digits whose last digit is the Luhn check digit.
 */
public class CardNumberValidator {

	/**
	 * @return the text "true" when the number is valid, otherwise a message for the user
	 */
	public static String validate(String cardNo) {
		if (cardNo == null || cardNo.trim().length() == 0) {
			return "银行卡号不能为空！";
		}
		String number = cardNo.trim();
		if (!number.matches("\\d+")) {
			return "银行卡号只能包含数字！";
		}
		if (number.length() < 16 || number.length() > 19) {
			return "银行卡号长度必须是16到19位！";
		}
		int sum = 0;
		// The check digit itself is not doubled; doubling starts at the digit to its left and then
		// alternates.
		boolean doubleIt = false;
		for (int i = number.length() - 1; i >= 0; i--) {
			int digit = number.charAt(i) - '0';
			if (doubleIt) {
				digit *= 2;
				// A doubled digit over 9 loses 9, which equals the sum of its two digits. For
				// example, 7 becomes 14, which becomes 5.
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
			doubleIt = !doubleIt;
		}
		// A valid number's weighted sum is a multiple of 10.
		if (sum % 10 != 0) {
			return "银行卡号校验失败，请检查后重新输入！";
		}
		return "true";
	}
}
