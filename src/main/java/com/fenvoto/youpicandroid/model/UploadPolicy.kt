/*
 * The signed form fields for an upload: object key, access key id, acl, policy and its signature.
 */
package com.fenvoto.youpicandroid.model

data class UploadPolicy(
        val key: String,
        val AWSAccessKeyId: String,
        val acl: String,
        val policy: String,
        val signature: String
)
