package com.dramenix.manager
