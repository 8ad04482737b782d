<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>forgotpass</title></head>
<body><h1>forgotpass</h1><p>Member page forgotpass on sso.news.example.</p></body></html>
