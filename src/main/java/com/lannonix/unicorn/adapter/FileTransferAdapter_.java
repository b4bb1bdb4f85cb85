/*
 * Creates a FileTransferAdapter for a context. The private constructor behind getInstance_ passes
 * the context to the superclass and keeps it in context_, and rebind replaces that kept context.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;

public final class FileTransferAdapter_
    extends FileTransferAdapter
{
    private Context context_;

    private FileTransferAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static FileTransferAdapter_ getInstance_(Context context) {
        return new FileTransferAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
