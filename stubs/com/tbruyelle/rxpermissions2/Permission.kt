// Small replacement for RxPermissions' Permission, which no served registry has: one permission
// (or several joined) and whether the system granted it.
package com.tbruyelle.rxpermissions2

class Permission(val name: String, val granted: Boolean)
