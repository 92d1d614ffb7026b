package com.hihonor.emailmdm;
