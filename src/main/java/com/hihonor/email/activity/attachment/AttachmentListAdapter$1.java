package com.hihonor.email.activity.attachment;
