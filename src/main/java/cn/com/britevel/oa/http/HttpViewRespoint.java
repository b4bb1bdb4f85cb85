/*
 * Result handed to listeners: resultState holds an HttpState value, resultObject the formatted
 * data on success, error the cause, and resultCode, set after construction, the reply's code.
 */
package cn.com.britevel.oa.http;

public class HttpViewRespoint {

    public String resultState; // 请求结果（成功，失败等）
    public int requestCode; // 请求编码
    public Object resultObject; // 返回内容（如果成功的话返回）
    public Throwable error; // 抛出异常
    public String resultCode; // 请求返回码

    public HttpViewRespoint(String resultState, int requestCode, Object resultObject, Throwable error) {
        this.resultState = resultState;
        this.requestCode = requestCode;
        this.resultObject = resultObject;
        this.error = error;
    }

}
