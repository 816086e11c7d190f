package com.fenvoto.youpicandroid.view.list
