/*
 * The states a flow moves through, reported to listeners by onState.
 */
package com.fenvoto.youpicandroid.model

enum class FlowState { ready, loading, error, finished }
