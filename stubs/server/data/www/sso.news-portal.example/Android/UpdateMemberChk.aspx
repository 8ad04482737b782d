<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>UpdateMemberChk</title></head>
<body><h1>UpdateMemberChk</h1><p>Member page UpdateMemberChk on sso.news-portal.example.</p></body></html>
