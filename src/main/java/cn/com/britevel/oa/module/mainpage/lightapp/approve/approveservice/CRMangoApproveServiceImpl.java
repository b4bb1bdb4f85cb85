/*
 * Implements the approval service interface with an empty body, so it adds no behavior.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.approveservice;

public class CRMangoApproveServiceImpl implements CRMangoApproveService {

}
