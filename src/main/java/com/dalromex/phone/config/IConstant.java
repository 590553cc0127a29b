/*
 * Integer codes for paged list loading, held as interface constants for classes to share.
 */
package com.dalromex.phone.config;

public interface IConstant {

	int PAGE_GET_LIST = 1000001;

	int PAGE_GET_LIST_YES = 1000002;

	int PAGE_GET_LIST_NO = 1000003;

	int PAGE_GET_LIST_ADD = 1000005;

	int PAGE_GET_LIST_RE = 1000006;

	int PAGE_GET_LIST_RE_NOP = 1000007;

	int PAGE_GET_LIST_REFDATA = 1000008;
}
