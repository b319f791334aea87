/*
 * ViewModel with no fields, fetched by both base classes.
 */
package com.dramenix.manager.base

import androidx.lifecycle.ViewModel

class SharedViewModel : ViewModel()
