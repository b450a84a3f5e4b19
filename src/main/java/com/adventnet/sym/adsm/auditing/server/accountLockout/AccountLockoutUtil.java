package com.adventnet.sym.adsm.auditing.server.accountLockout;

public class AccountLockoutUtil {
}
