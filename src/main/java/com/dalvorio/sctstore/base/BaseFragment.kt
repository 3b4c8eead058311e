/*
 * Fragment base for this app; it adds nothing to the common BaseFragment it extends.
 */
package com.dalvorio.sctstore.base

abstract class BaseFragment : com.dalvorio.common.base.BaseFragment()
