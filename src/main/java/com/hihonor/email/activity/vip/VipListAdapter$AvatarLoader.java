package com.hihonor.email.activity.vip;
