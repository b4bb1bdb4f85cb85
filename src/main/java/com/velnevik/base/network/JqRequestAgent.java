/*
 * Runs HTTP requests asynchronously and reports each outcome through a JqRequestCallback. A
 * sendRequest call takes the one-shot progress settings, builds a connector through the
 * overridable onCreateHttpConnector, and starts a RequestTask. That task shows a progress dialog,
 * records itself in taskRecords under its request, fetches and parses the response in
 * doInBackground, then reports success or an error code and drops its record. Subclasses can hook
 * in before the fetch, after parsing and when posting the result. The cancel methods find tasks
 * through taskRecords, so every access to that map synchronizes on it.
 */
package com.velnevik.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velnevik.base.R;
import com.velnevik.base.common.ParallelAsyncTask;
import com.velnevik.base.ui.JqRequestProgressDialog;
import com.velnevik.base.ui.ProgressMode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.log4j.Logger;

public class JqRequestAgent {
    
    /**
     * getClass() is the runtime class, so the anonymous subclasses built by JqRequestAgentFactory
     * log under their own generated class name.
     */
    protected final Logger logger = Logger.getLogger(getClass());
    
    /**
     * Codes handed to onRequestTaskError; a RequestTask's errorCode starts at 0, which
     * onPostExecute reads as no error.
     */
    public static final int ERROR_CODE_TASK_CANCELED = 9;
    public static final int ERROR_CODE_UNSUPPORTED_ENCODING = 10;
    public static final int ERROR_CODE_CONNECTION_TIMEOUT = 11;
    public static final int ERROR_CODE_SO_TIMEOUT = 12;
    public static final int ERROR_CODE_CLIENT_PROTOCOL = 13;
    public static final int ERROR_CODE_IO = 14;
    public static final int ERROR_CODE_EXCEPTION = 15;    
    public static final int ERROR_CODE_PARSER_RESULT = 16;
    public static final int ERROR_CODE_STATUS_LINE_NULL = 17;
    public static final int ERROR_CODE_NETWORK_UNAVAILABLE = 18;
    public static final int ERROR_CODE_HTTPSTATUS_ERROR = 19;
    
    /**
     * May be null; every use is null-checked, so without a callback outcomes are simply not
     * reported.
     */
    private JqRequestCallback callback;
    /**
     * Progress settings for the next sendRequest only: sendRequest takes them and resets the field
     * to null, so each request needs its own setProgressStyle call; when none are set, the request
     * gets an indeterminate dialog with no message.
     */
    private RequestSettings requestSettings;
    
    protected Context context;

    public JqRequestAgent(Context context) {
        this(context, null);
    }
    
    public JqRequestAgent(Context context, JqRequestCallback callback) {
        this.context = context;
        this.callback = callback;
    }
    
    public void setJqRequestCallback(JqRequestCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Creates the pending settings on first use; a second call before sendRequest overwrites the
     * first call's values.
     */
    public void setProgressStyle(ProgressMode progressMode, String message) {
        if (requestSettings == null) {
            requestSettings = new RequestSettings();
        }
        
        requestSettings.progressMode = progressMode;
        requestSettings.message = message;
    }
    
    /**
     * The session flag defaults to true through the private five-argument overload.
     */
    public void sendRequest(JqRequest request, JqResponseHandler responseHandler) {
        sendRequest(request, request.getRequestUrl(), 
                request.getCustomsHeaders(), request.getCustomsEntities(), responseHandler);
    }
    
    public void sendRequest(JqRequest request, JqResponseHandler responseHandler, boolean isNeedSession) {
    	sendRequest(request, request.getRequestUrl(), 
                request.getCustomsHeaders(), request.getCustomsEntities(), responseHandler, isNeedSession);
    }
    
    /**
     * Any exception while preparing or starting the task, such as onCreateHttpConnector failing to
     * build its connector, is reported as ERROR_CODE_EXCEPTION with the exception's message
     * instead of being thrown.
     */
    private void sendRequest(JqRequest request, String requestUrl, 
            Map<String, String> customsHeaders, Map<String, Object> customsEntities, JqResponseHandler responseHandler, boolean isNeedSession) {
        try {
            if (requestSettings == null) {
                requestSettings = new RequestSettings();
                requestSettings.progressMode = ProgressMode.indeterminate;
            }
            
            // The pending settings are detached before the connector is created, so a failure
            // there does not leave them behind for the next request.
            RequestSettings settings = requestSettings;
            requestSettings = null;
            
            JqHttpConnector jqHttpConnector = onCreateHttpConnector();
            
            RequestTask requestTask = new RequestTask(settings, jqHttpConnector, request);
            // The session flag is stored on the task as well as passed to execute; doInBackground
            // and onPostExecute read the field.
            requestTask.verifySessoin = isNeedSession;
            requestTask.execute(requestUrl, customsHeaders, customsEntities, responseHandler, isNeedSession);
            
        } catch (Exception e) {
            if (callback != null) {
                callback.onRequestTaskError(request, ERROR_CODE_EXCEPTION, e.getMessage());
            }
        }
    }
    
    private void sendRequest(JqRequest request, String requestUrl, 
            Map<String, String> customsHeaders, Map<String, Object> customsEntities, JqResponseHandler responseHandler) {
    	this.sendRequest(request, requestUrl, customsHeaders, customsEntities, responseHandler, true);
 
    }
    
    /**
     * Called once per sendRequest, so each task holds its own connector, which its cancelTask
     * later uses.
     */
    protected JqHttpConnector onCreateHttpConnector() throws Exception {
        return new JqHttpConnector();
    }
    
    /**
     * Runs inside doInBackground after the status line was checked non-null; an exception thrown
     * here becomes ERROR_CODE_PARSER_RESULT.
     */
    protected JqResponse onHandleHttpResponse(HttpResponse httpResponse, StatusLine statusLine, JqResponseHandler responseHandler) throws Exception {
        return responseHandler.handleResponse(httpResponse);
    }
    
    /**
     * Called from onPostExecute whenever no error code was recorded, including with a null result
     * when the connector returned no response.
     */
    protected void onPostResponseResult(JqRequest request, JqResponse result, boolean isNeedSession) {
        if (callback != null) {
            callback.onRequestTaskSucceed(request, result);
        }
    }
    
    /**
     * Empty hook run at the start of the fetch inside doInBackground; an exception thrown here is
     * caught by the same handlers as the connection itself.
     */
    protected void onPreGetResponse(JqRequest request, String requestUrl, 
            Map<String, String> customsHeaders, Map<String, Object> customsEntities, boolean isNeedSession) {
    }    
        
    /**
     * Empty hook run at the end of doInBackground only when parsing gave a non-null result, before
     * onPostExecute reports it.
     */
    protected void onGetResponseResult(JqResponse result, boolean isNeedSession) {
        
    }
    
    /**
     * Holds the map's lock while iterating, so tasks finishing at the same time cannot remove
     * records mid-loop; a cancelled task stays in the map until its onCancelled removes it.
     */
    public void cancel() {
        synchronized (taskRecords) {            
            Collection<RequestTask> requestTasks = taskRecords.values();
            RequestTask requestTask;
            
            for (Iterator<RequestTask> iterator = requestTasks.iterator(); iterator.hasNext();) {
                requestTask = iterator.next();
                
                if ((requestTask != null) && !requestTask.isCancelled()) {
                    requestTask.cancelTask();
                }
            }
        }
    }
    
    /**
     * Finds only a task already recorded by onPreExecute; if the same request object was sent
     * twice, only the newest task is reached.
     */
    public void cancel(JqRequest request) {
        synchronized (taskRecords) {
            RequestTask requestTask = taskRecords.get(request);
            
            if ((requestTask != null) && !requestTask.isCancelled()) {
                requestTask.cancelTask();
            }
        }
    }
    
    /**
     * Called from removeOwnRecord while that method already holds this lock; Java monitors are
     * reentrant, so the nesting is allowed.
     */
    private void removeTaskRecord(JqRequest request) {
        synchronized (taskRecords) {
            taskRecords.remove(request);
        }
    }
    
    private void addTaskRecord(JqRequest request, RequestTask requestTask) {
        synchronized (taskRecords) {
            taskRecords.put(request, requestTask);
        }
    }
    
    /**
     * Keyed by the JqRequest object through its equals and hashCode, so sending the same request
     * again replaces the older task's entry.
     */
    private final Map<JqRequest, RequestTask> taskRecords = new HashMap<JqRequest, RequestTask>();
    
    private class RequestSettings {
        ProgressMode progressMode;
        String message;
    }
    
    /**
     * Params arrive in the order sendRequest passes them to execute: URL, headers, entities,
     * response handler and session flag; the Integer progress value feeds the dialog.
     */
    private class RequestTask extends ParallelAsyncTask<Object, Integer, JqResponse> 
            implements JqRequestProgressDialog.JqProgressDialogCancelListener {
        private RequestSettings settings;
        private JqHttpConnector jqHttpConnector;             
        private JqRequest request;
        /**
         * Set only in doInBackground and read in onPostExecute; stays 0 on success.
         */
        private int errorCode;
        private String errorMessage;
        public boolean verifySessoin = true;
        
        public RequestTask(RequestSettings settings,
                JqHttpConnector jqHttpConnector, 
                JqRequest request) {
            this.settings = settings;
            this.jqHttpConnector = jqHttpConnector;
            this.request = request;
        }
        
        /**
         * Reports the cancellation, then dismisses the dialog only if this task still owns the
         * record, so a newer task for the same request keeps its dialog.
         */
        @Override
        protected void onCancelled() {
            if (callback != null) {
                callback.onRequestTaskCanceled(request);
            }
            
            if (removeOwnRecord()) {
                JqRequestProgressDialog.dismiss(request);
            }
        }
        
        @Override
        protected void onPostExecute(JqResponse result) {            
            // Reported as an error only when both conditions hold; on the
            // ERROR_CODE_STATUS_LINE_NULL path only the code is set, so errorMessage arrives as
            // null.
            if ((result == null) && (errorCode != 0)) {
                if (callback != null) {
                    callback.onRequestTaskError(request, errorCode, errorMessage);
                }
            } else {
                onPostResponseResult(request, result, verifySessoin);
            }
            
            if (removeOwnRecord()) {
                JqRequestProgressDialog.dismiss(request);
            }
        }
        
        /**
         * Removes the entry and returns true only when the map still points at this task. Example:
         * request R is sent twice, task A then task B; B's onPreExecute replaced A's entry, so
         * when A finishes this returns false and B's record and dialog are left alone.
         */
        private boolean removeOwnRecord() {
            synchronized (taskRecords) {
                if (taskRecords.get(request) != this) {
                    return false;
                }
                removeTaskRecord(request);
                return true;
            }
        }
        
        @Override
        protected void onPreExecute() {
            // A dialog is shown for every mode except none; this task is passed as the cancel
            // listener, so cancelling the dialog cancels the request.
            if (ProgressMode.none != settings.progressMode) {
                JqRequestProgressDialog.show(context, 
                        request, 
                        settings.progressMode, 
                        settings.message, 
                        this);
            }
            if (callback != null) {
                callback.onRequestTaskBefore(request);
            }
            
            // Recorded after the dialog and callback, so neither cancel method can find this task
            // until this line has run.
            addTaskRecord(request, this);
        } 
        
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Only the first value is used; the second argument to update is always 0 here.
            JqRequestProgressDialog.update(request, values[0], 0);
        }
        
        @Override
        protected JqResponse doInBackground(Object... params) {
            
            JqResponse result = null;
            
            // Without an active, available network no request is made and nothing is logged.
            if (isNetworkAvailable()) {
                HttpResponse httpResponse = null;
                boolean isNeedHandlerErrorHttpStatusInHandleFinally = false;
                try {
                    // The casts follow the argument order of the execute call in sendRequest.
                    onPreGetResponse(request, (String)params[0], (Map<String, String>)params[1], (Map<String, Object>)params[2], verifySessoin);
                    
                    httpResponse = jqHttpConnector.getResponse(
                            (String)params[0],                
                            (Map<String, String>)params[1], 
                            (Map<String, Object>)params[2]);
                    
                    // A null response leaves errorCode at 0, so onPostExecute treats it as a
                    // success with a null result.
                    if (httpResponse == null) {
                        return result;                        
                    }
                 // Resolve UnsupportedEncodingException error code
                } catch (UnsupportedEncodingException e) {
                    errorCode = ERROR_CODE_UNSUPPORTED_ENCODING;
                    // Each error message is the localized text followed by the exception's message
                    // in parentheses on a new line.
                    errorMessage = context.getString(R.string.unsupported_encoding_exception)+"\n("+e.getMessage()+")";                    
                    logger.error(errorMessage, e);
                    return result;
                // Resolve ConnectTimeoutException error code
                } catch (ConnectTimeoutException e) {
                    errorCode = ERROR_CODE_CONNECTION_TIMEOUT;
                    errorMessage = context.getString(R.string.connect_timeout_exception)+"\n("+e.getMessage()+")";                    
                    logger.error(errorMessage, e);
                    return result;
                // Resolve SocketTimeoutException error code
                } catch (SocketTimeoutException e) {
                    errorCode = ERROR_CODE_SO_TIMEOUT;
                    errorMessage = context.getString(R.string.socket_timeout_exception)+"\n("+e.getMessage()+")";
                    logger.error(errorMessage, e);
                    return result;
                // Resolve ClientProtocolException error code
                } catch (ClientProtocolException e) {
                    errorCode = ERROR_CODE_CLIENT_PROTOCOL;
                    errorMessage = context.getString(R.string.client_protocol_exception)+"\n("+e.getMessage()+")";                    
                    logger.error(errorMessage, e);
                    return result;
                // Resolve IOException error code
                } catch (IOException e) {
                    // The more specific handlers above all catch IOException subclasses and must
                    // stay above this one, because Java rejects a subclass catch placed after its
                    // superclass.
                    errorCode = ERROR_CODE_IO;
                    errorMessage = context.getString(R.string.ioexception)+"\n("+e.getMessage()+")";
                    logger.error(errorMessage, e);
                    return result;
                // Resolve Exception error code
                } catch (Exception e) {
                    errorCode = ERROR_CODE_EXCEPTION;
                    errorMessage = context.getString(R.string.exception)+"\n("+e.getMessage()+")";
                    logger.error(errorMessage, e);
                    return result;
                } finally {                    
                    if (isNeedHandlerErrorHttpStatusInHandleFinally) {
                        StatusLine statusLine = httpResponse.getStatusLine();
                        
                        if (statusLine == null) {
                            errorCode = ERROR_CODE_STATUS_LINE_NULL;
                        } else {
                            try {
                                result = onHandleHttpResponse(httpResponse, statusLine, (JqResponseHandler)params[3]);
                            } catch (Exception e) {
                                errorCode = ERROR_CODE_PARSER_RESULT;
                                errorMessage = "The object of HttpResponse cann't parser successfully.";
                                errorMessage = context.getString(R.string.parser_exception)+"\n("+errorMessage+")";
                                logger.error(errorMessage, e);
                            }
                        }
                    }
                }
                
                // Reached only when the try block completed with a non-null response, since every
                // catch returns.
                StatusLine statusLine = httpResponse.getStatusLine();
                
                if (statusLine == null) {
                    errorCode = ERROR_CODE_STATUS_LINE_NULL;
                    return result;
                }
                
                try {
                    result = onHandleHttpResponse(httpResponse, statusLine, (JqResponseHandler)params[3]);
                } catch (Exception e) {
                    errorCode = ERROR_CODE_PARSER_RESULT;
                    // The fixed English detail is then wrapped: the localized parser text comes
                    // first, with this detail appended in parentheses.
                    errorMessage = "The object of HttpResponse cann't parser successfully.";
                    errorMessage = context.getString(R.string.parser_exception)+"\n("+errorMessage+")";
                    logger.error(errorMessage, e);
                }
                
            } else {
                errorCode = ERROR_CODE_NETWORK_UNAVAILABLE;
                errorMessage = "Network is unavailable!";
                errorMessage = context.getString(R.string.network_unavailable)+"\n("+errorMessage+")";
                return result;
            }
            
            if (result != null) {
                onGetResponseResult(result, verifySessoin);
            }

            return result;
        }
        
        /**
         * The progress dialog passes the request as token; cancelling through the agent lets the
         * lookup in taskRecords decide which task stops.
         */
        public void onProgressCanceled(Object token) {
            JqRequestAgent.this.cancel((JqRequest)token);
        }
        
        /**
         * Requests cancellation with interruption allowed, then tells this task's own connector to
         * cancel its request.
         */
        public void cancelTask() {
            cancel(true);
            jqHttpConnector.cancelRequest();
        }
    }
    
    /**
     * False when there is no active network or it reports itself unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info == null) ? false : info.isAvailable();
    }

}
