<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Updatepass</title></head>
<body><h1>Updatepass</h1><p>Member page Updatepass on sso.news-portal.example.</p></body></html>
