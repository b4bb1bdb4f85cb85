/*
 * Declares an approval service interface that has no methods.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.approveservice;

public interface CRMangoApproveService {

}
