package com.fenvoto.youpicandroid.view
