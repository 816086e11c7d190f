package com.fenvoto.youpicandroid.page.type

enum class UserDetail {
  Followers,
  Following,
  Newest,
  Best,
  Albums,
  Blogs,
  Inspiration
}
